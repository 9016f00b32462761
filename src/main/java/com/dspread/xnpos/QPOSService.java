/*
 * Serves the app as the facade to the reader. Each command runs on a new thread that first opens
 * the transport, or posts onError(TIMEOUT) if it can't, and then runs a protocol helper built with
 * this facade. Results come back through the short-named methods below, each of which posts a
 * notifier to the main looper, so listener callbacks arrive on the main thread in posting order. A
 * chip (ICC) trade result also starts the EMV step. That step talks to the reader and waits in the
 * answers queue for what the app supplies through sendTime, sendOnlineProcessResult, cancel or
 * disconnect.
 */
package com.dspread.xnpos;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.*;

/**
 * The reader's facade: a job runs on its own thread through the transport, and every result is
 * posted to the main looper, where one notifier runnable hands it to the listener.
 */
public class QPOSService {

    /**
     * a(QPOSService, a) runs the stored trade only for this mode.
     */
    public enum a { BusinessMode_DO_TRADE }

    public enum Error { TIMEOUT, MAC_ERROR, APDU_ERROR, INPUT_INVALID_FORMAT, CMD_TIMEOUT }

    public enum DoTradeResult { NONE, MCR, ICC, BAD_SWIPE, NFC_ONLINE, NFC_OFFLINE, NFC_DECLINED }

    public enum CardTradeMode {
        ONLY_INSERT_CARD, ONLY_SWIPE_CARD, ONLY_TAP_CARD, ONLY_TAP_CARD_QF, SWIPE_INSERT_CARD,
        SWIPE_TAP_INSERT_CARD, SWIPE_TAP_INSERT_CARD_NOTUP, SWIPE_TAP_INSERT_CARD_UNALLOWED_LOW_TRADE,
        UNALLOWED_LOW_TRADE
    }

    public enum DoTradeMode { CHECK_CARD_NO_IPNUT_PIN, IS_DEBIT_OR_CREDIT }

    public enum TransactionResult { APPROVED, DECLINED, DEVICE_ERROR }

    public enum UpdateInformationResult {
        UPDATE_SUCCESS, UPDATE_FAIL, UPDATE_PACKET_LEN_ERROR, UPDATE_PACKET_VEFIRY_ERROR
    }

    public enum EMVDataOperation { Clear, Add, Delete, AttainList, getEmv, update }

    public enum DoTransactionType { Clear, GetAll, GetOne, ClearOne, ClearLast, ClearOneByBatchID, GetOneByBatchID }

    /** The listener; {@link QPOSServiceListener} is the same interface under its other name. */
    public interface Listener {
        void onQposIdResult(Hashtable idResult);
        void onError(Error error);
        void onDoTradeResult(DoTradeResult result, Hashtable decodeData);
        void onRequestQposConnected();
        void onRequestQposDisconnected();
        void onRequestWaitingUser();
        void onRequestSetPin();
        void onRequestTime();
        void onRequestIsServerConnected();
        void onRequestOnlineProcess(String tlv);
        void onRequestBatchData(String tlv);
        void onRequestTransactionLog(String tlv);
        void onRequestTransactionResult(TransactionResult result);
        void onRequestUpdateKey(String key);
        void onRequestCalculateMac(String mac);
        void onRequestDeviceScanFinished();
        void onRequestSignatureResult(byte[] signature);
        void onRequestUpdateWorkKeyResult(UpdateInformationResult result);
        void onDeviceFound(BluetoothDevice device);
        void onBluetoothBonded();
        void onBluetoothBondFailed();
        void onBluetoothBondTimeout();
        void onAddKey(boolean keyAdded);
        void onEmvICCExceptionData(String tlv);
        void onEncryptData(String data);
        void onGetCardNoResult(String cardNo);
        void onGetSleepModeTime(String time);
        void onSetSleepModeTime(boolean isSuccess);
        void onLcdShowCustomDisplay(boolean isSuccess);
        void onOperateMifareCardResult(Hashtable result);
        void getMifareCardVersion(Hashtable result);
        void getMifareFastReadData(Hashtable result);
        void getMifareReadData(Hashtable result);
        void transferMifareData(String data);
        void writeMifareULData(String data);
        void onSearchMifareCardResult(Hashtable result);
        void onQposDoGetTradeLog(String data, String info);
        void onQposDoGetTradeLogNum(String num);
        void onQposDoTradeLog(boolean isSuccess);
        void onQposDoSetRsaPublicKey(boolean isSuccess);
        void onQposGenerateSessionKeysResult(Hashtable keys);
        void onQposIsCardExist(boolean cardExist);
        void onReadBusinessCardResult(boolean isSuccess, String result);
        void onWriteBusinessCardResult(boolean isSuccess);
        void onReturnBatchSendAPDUResult(LinkedHashMap result);
        void onReturnCustomConfigResult(boolean isSuccess, String result);
        void onReturnGetEMVListResult(String list);
        void onReturnGetQuickEmvResult(boolean isSuccess);
        void onReturnNFCApduResult(boolean isSuccess, String apdu, int apduLen);
        void onReturnPowerOnNFCResult(boolean isSuccess, String ksn, String atr, int atrLen);
        void onReturnRSAResult(String data);
        void onReturnSetMasterKeyResult(boolean isSuccess);
        void onReturnUpdateEMVRIDResult(boolean isSuccess);
        void onReturnUpdateEMVResult(boolean isSuccess);
        void onReturnUpdateIPEKResult(boolean isSuccess);
        void onReturniccCashBack(Hashtable result);
        void onReturnGetPinResult(Hashtable result);
        void onGetPosComm(int mode, String text, String point);
        void onSetBuzzerResult(boolean isSuccess);
        void onUpdateMasterKeyResult(boolean isSuccess, Hashtable result);
        void onWaitingforData(String data);
    }

    public interface QPOSServiceListener extends Listener {
    }

    /**
     * setListener sets this and listener to the same object; assigning one field directly leaves
     * the other as it was.
     */
    public QPOSServiceListener qposServiceListener;
    public Listener listener;
    /**
     * Main-looper handler: every result posted through it reaches the listener on the main thread,
     * one at a time and in order.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The link every job uses; the constructor also gives it this facade so it can push notices
     * back.
     */
    public ReaderTransport transport;

    private boolean onlineMode = false;
    private boolean cardInserted = false;
    private boolean pinInput = false;
    private boolean macCheck = false;
    /**
     * Nonzero means a card state has been set; a() reports it as a boolean.
     */
    private int cardState = 0;
    private String aid = "";
    private String deviceData = "";
    private String sessionData = "";
    private String tailData = "";
    private String pendingCallback = "";
    private DoTradeMode doTradeMode = DoTradeMode.CHECK_CARD_NO_IPNUT_PIN;
    private HashMap randomKeys;
    /**
     * The seven values given to a(int, int, int, String, String, String, int), in argument order.
     */
    private Object[] updateInfo;
    /**
     * Limit in seconds for the trade command, each reply wait in c(ReaderTransport) and each
     * answer wait in emv(); b(QPOSService, int) replaces it.
     */
    private int tradeTimeout = 30;

    /**
     * Links both ways: the transport keeps this facade so it can post notices such as onGetPosComm
     * or a found device back through it.
     */
    public QPOSService(ReaderTransport transport) {
        this.transport = transport;
        transport.qposService = this;
    }

    public void setListener(QPOSServiceListener listener) {
        this.qposServiceListener = listener;
        this.listener = listener;
    }

    /** Reads the reader's ID; onQposIdResult gets {posId}. */
    public void getQposId() {
        // start() opens the link on a new thread first; a failed open posts onError(TIMEOUT) and
        // the read never runs.
        start(new Runnable() {
            public void run() {
                new PosProtocol(QPOSService.this).readPosId(transport);
            }
        });
    }

    /** Reads the reader's info; onQposIdResult gets its fields. */
    public void getQposInfo(final int timeout) {
        start(new Runnable() {
            public void run() {
                new QposCommands(QPOSService.this).readPosInfo(transport, timeout);
            }
        });
    }

    /** Time of the next trade (yyyyMMddHHmmss) as sendTime(String) set it; empty: the phone's clock. */
    public String tradeTime = "";

    /**
     * Connects to the reader at address (connectTimeout in tens of seconds);
     * onRequestQposConnected follows, or onError(TIMEOUT).
     */
    public void connectBluetoothDevice(boolean autoBond, int bondTimeout, int connectTimeout, String address) {
        // Only the timeout and address are stored here; the connection itself is made by start(),
        // whose open() uses them.
        transport.setConnectTimeout(connectTimeout);
        transport.setAddress(address);
        start(new Runnable() {
            public void run() {
                // Reached only after the open succeeded, so onRequestQposConnected means the link
                // is up.
                handler.post(new ConnectedNotifier(QPOSService.this));
            }
        });
    }

    /** Closes the link to the reader; a chip's EMV step waiting for the phone ends. */
    public void disconnect() {
        // destroy() closes the link; the empty answer wakes an EMV step waiting in answers, which
        // then returns without sending anything.
        transport.destroy();
        answers.offer("");
    }

    /** The trade doTrade was given and its timeout, which TradeStartTask starts. */
    private Runnable trade;
    private int doTradeTimeout = 30;

    /**
     * Starts a card trade of the amount (BCD digits) on the facade's own thread (TradeStartTask):
     * the reader waits timeout seconds for a swipe, chip or tap, at tradeTime when sendTime(String) set it.
     */
    public void doTrade(final String orderId, int timeout, final String amount, final String terminalId,
            final String currencyCode, final CardTradeMode mode) {
        // Kept for TradeStartTask; the trade itself reads tradeTimeout and tradeTime when it runs,
        // not when doTrade is called.
        doTradeTimeout = timeout;
        // Each doTrade replaces the stored trade, so a(QPOSService, a) runs the latest one.
        trade = new Runnable() {
            public void run() {
                new CardTradeHandler(QPOSService.this).startCardTrade(transport, orderId, tradeTimeout, amount, tradeTime,
                        terminalId, currencyCode, 0, mode, "", "", "");
            }
        };
        // A thread of its own, so doTrade returns at once and the trade's steps run off the
        // caller's thread.
        new Thread(new TradeStartTask(this)).start();
    }

    /** TradeStartTask's steps: the trade's timeout, the open link, the stop flag cleared, the trade. */
    public static int c(QPOSService service) {
        return service.doTradeTimeout;
    }

    public static void b(QPOSService service, int timeout) {
        service.tradeTimeout = timeout;
    }

    /**
     * Opens only when not already open; false means the trade cannot start.
     */
    public static boolean d(QPOSService service) {
        return service.transport.isOpen() || service.transport.open();
    }

    public void setQuit(boolean stop) {
        transport.setQuit(stop);
    }

    /**
     * Runs the trade on the calling thread; trade is null until doTrade has been called.
     */
    public static void a(QPOSService service, a mode) {
        if (mode == a.BusinessMode_DO_TRADE) {
            service.trade.run();
        }
    }

    /** Stops the job that waits on the reader. */
    public void cancel() {
        // The quit flag ends a transport wait, and the empty answer ends an EMV step waiting for
        // the listener; the flag stays set until setQuit(false), or a BLE open(), clears it.
        transport.setQuit(true);
        answers.offer("");
    }

    /** Sets the time of the next trade (yyyyMMddHHmmss); the chip's EMV step waiting for it sends it. */
    public void sendTime(String time) {
        // Stored for the next trade and also queued, so an EMV step waiting for the time gets it;
        // a queued time nobody takes is dropped when the next ICC result clears the queue.
        tradeTime = time;
        answers.offer(time);
    }

    /** Hands the issuer's answer (the ICC data of the online reply, hex) to the chip's EMV step. */
    public void sendOnlineProcessResult(String iccData) {
        // Hex text: emv() turns it into bytes with hexToBytes and sends it as 16/50.
        answers.offer(iccData);
    }

    /** What the listener hands to the waiting EMV step: the time, the issuer's answer, or "" when stopped. */
    private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();

    /**
     * The chip's EMV step (16/30) after an ICC trade result. Each reply of the reader asks for one
     * thing by its first byte: 1 the time (onRequestTime; sent as 16/40), 2 going online with the
     * card's ICC data (onRequestOnlineProcess; the issuer's answer sendOnlineProcessResult(String) goes as 16/50), 3 the
     * end: byte 1 is the result (0 approved, else declined), the rest the batch data.
     */
    private void emv() {
        // Opens the step with command 16/30, passing tradeTimeout along.
        transport.send(new PacketBuilder(0x16, 0x30, tradeTimeout));
        while (true) {
            // Each reply is awaited up to tradeTimeout seconds; a late or bad one makes a(reply)
            // post onError(TIMEOUT) and ends the step.
            ResponseReader reply = c(transport);
            if (!a(reply)) {
                return;
            }
            // The reply's whole payload, whose first byte says what the reader wants.
            byte[] data = reply.getBytesRange(0, reply.getLength());
            // A nonzero header byte, an empty payload, or an end marker without its result byte
            // all end the step with DEVICE_ERROR.
            if (reply.getHeaderE() != 0 || data.length == 0 || data[0] == 3 && data.length < 2) {
                a(TransactionResult.DEVICE_ERROR);
                return;
            }
            // For example, payload 03 00 AB CD posts the bytes AB CD as batch data and then
            // APPROVED, since byte 1 is 0; 03 01 gives DECLINED with empty batch data.
            if (data[0] == 3) {
                I(PosPacketUtil.bytesToHex(Arrays.copyOfRange(data, 2, data.length)));
                a(data[1] == 0 ? TransactionResult.APPROVED : TransactionResult.DECLINED);
                return;
            }
            // First byte 1 asks for the time; any other value is handled as going online, with the
            // bytes after the first one passed as the card's ICC data in hex.
            handler.post(data[0] == 1 ? new RequestTimeCallback(this)
                    : new OnlineProcessNotifier(this, PosPacketUtil.bytesToHex(Arrays.copyOfRange(data, 1, data.length))));
            String answer;
            try {
                // Blocks this worker thread, not the main one, for at most tradeTimeout seconds.
                answer = answers.poll(tradeTimeout, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (answer == null) {
                // No answer in time gives onError(TIMEOUT) and ends the step; the reader is sent
                // nothing more.
                a(Error.TIMEOUT);
                return;
            }
            // An empty answer comes from cancel or disconnect and ends the step silently.
            if (answer.isEmpty()) {
                return;
            }
            // Sends the answer as 16/40 for a time request and as 16/50 otherwise; the loop then
            // waits for the reader's next reply.
            transport.send(new PacketBuilder(0x16, data[0] == 1 ? 0x40 : 0x50, tradeTimeout, PosPacketUtil.hexToBytes(answer)));
        }
    }

    /**
     * Every job runs on a fresh thread and only after the link is open; if open() fails, the job
     * never runs and onError(TIMEOUT) is posted.
     */
    private void start(final Runnable job) {
        new Thread(new Runnable() {
            public void run() {
                if (transport.isOpen() || transport.open()) {
                    job.run();
                } else {
                    a(Error.TIMEOUT);
                }
            }
        }).start();
    }

    /** A reply is taken only when it came in time and its checksum holds. */
    public boolean a(ResponseReader reply) {
        // Null, an error reply and a failed check are all reported as TIMEOUT, so the listener
        // cannot tell them apart.
        if (reply == null || reply.isError() || !reply.isValid()) {
            a(Error.TIMEOUT);
            return false;
        }
        return true;
    }

    /**
     * Same check as a(ResponseReader); result is not filled in.
     */
    public boolean a(ResponseReader reply, Hashtable<String, Object> result) {
        return a(reply);
    }

    /**
     * Waits with tradeTimeout, so command replies share the trade's limit.
     */
    public ResponseReader c(ReaderTransport channel) {
        return channel.receiveReply(tradeTimeout);
    }

    /**
     * This and the methods below post to the main looper and return at once; the listener runs
     * later on the main thread.
     */
    public void a(Error error) {
        handler.post(new ErrorNotifyTask(this, error));
    }

    public void a(UpdateInformationResult result) {
        handler.post(new WorkKeyUpdateNotifier(this, result));
    }

    public void a(DoTradeResult result, Hashtable<String, String> decodeData) {
        handler.post(new TradeResultNotifier(this, result, decodeData));
        // A chip result also starts the EMV step on a new thread after old answers are cleared;
        // the trade result is posted first, so the listener sees it before any time or online
        // request.
        if (result == DoTradeResult.ICC) {
            answers.clear();
            start(new Runnable() {
                public void run() {
                    emv();
                }
            });
        }
    }

    public void a(TransactionResult result) {
        handler.post(new TransactionResultTask(this, result));
    }

    public void G(String posId) {
        // A null ID gives an empty table rather than a posId entry.
        Hashtable<String, String> result = new Hashtable<String, String>();
        if (posId != null) {
            result.put("posId", posId);
        }
        handler.post(new QposIdResultTask(this, result));
    }

    /**
     * g, h and i all end in onQposIdResult, each with its own table.
     */
    public void g(Hashtable<String, String> posInfo) {
        handler.post(new QposIdResultTask(this, posInfo));
    }

    public void h(Hashtable<String, String> deviceInfo) {
        handler.post(new QposIdResultTask(this, deviceInfo));
    }

    public void i(Hashtable<String, String> ksnInfo) {
        handler.post(new QposIdResultTask(this, ksnInfo));
    }

    public void b(int mode, String text, String point) {
        handler.post(new PosCommTask(this, mode, text, point));
    }

    public void Fa() {
        handler.post(new DisconnectNotifier(this));
    }

    public void onCardNumberReceived(String cardNo) {
        handler.post(new GetCardNoTask(this, cardNo));
    }

    public void k(Hashtable pinBlock) {
        handler.post(new PinResultTask(this, pinBlock));
    }

    public void f(Hashtable<String, String> sessionKeys) {
        handler.post(new SessionKeysResultNotifier(this, sessionKeys));
    }

    public void c(LinkedHashMap<Integer, String> apduResults) {
        handler.post(new ApduBatchTask(this, apduResults));
    }

    /**
     * The overload with an APDU posts the NFC APDU result; the next one, with a KSN and ATR, posts
     * the NFC power-on result.
     */
    public void a(boolean isSuccess, String apdu, int apduLen) {
        handler.post(new NfcApduResultNotifier(this, isSuccess, apdu, apduLen));
    }

    public void a(boolean isSuccess, String ksn, String atr, int atrLen) {
        handler.post(new PowerOnNfcResultNotifier(this, isSuccess, ksn, atr, atrLen));
    }

    /**
     * Both this and b(boolean, Hashtable) post MasterKeyResultTask.
     */
    public void a(boolean isSuccess, Hashtable<String, Object> result) {
        handler.post(new MasterKeyResultTask(this, isSuccess, result));
    }

    public void b(boolean isSuccess, Hashtable<String, String> result) {
        handler.post(new MasterKeyResultTask(this, isSuccess, result));
    }

    /**
     * Both this and b(boolean, String) post ReturnCustomConfigTask.
     */
    public void a(boolean isSuccess, String result) {
        handler.post(new ReturnCustomConfigTask(this, isSuccess, result));
    }

    public void b(boolean isSuccess, String result) {
        handler.post(new ReturnCustomConfigTask(this, isSuccess, result));
    }

    public void c(boolean isSuccess, String atr) {
        handler.post(new ReadBusinessCardNotifier(this, isSuccess, atr));
    }

    public void d(String data, String info) {
        handler.post(new TradeLogTask(this, data, info));
    }

    public void m(boolean isSuccess) {
        handler.post(new TradeLogTask2(this, isSuccess));
    }

    public void B(String log) {
        handler.post(new TransactionLogRunnable(this, log));
    }

    /**
     * C and s post the same notifier, as do A(boolean) and v, and t and x.
     */
    public void C(boolean isSuccess) {
        handler.post(new RsaPublicKeyResultNotifier(this, isSuccess));
    }

    public void D(String data) {
        handler.post(new EncryptDataTask(this, data));
    }

    public void H(String list) {
        handler.post(new EmvListResultNotifier(this, list));
    }

    public void I(String data) {
        handler.post(new BatchDataTask(this, data));
    }

    public void A(boolean isSuccess) {
        handler.post(new QuickEmvResultNotifier(this, isSuccess));
    }

    public void A(String key) {
        handler.post(new UpdateKeyNotifier(this, key));
    }

    public void t(boolean isSuccess) {
        handler.post(new EmvUpdateTask(this, isSuccess));
    }

    public void u(boolean isSuccess) {
        handler.post(new EmvRidUpdateNotifier(this, isSuccess));
    }

    public void u(String data) {
        handler.post(new RsaResultRunnable(this, data));
    }

    public void y(String time) {
        handler.post(new SleepModeTask(this, time));
    }

    public void y(boolean isSuccess) {
        handler.post(new SleepModeTimeTask(this, isSuccess));
    }

    public void z(String data) {
        handler.post(new WaitingForDataTask(this, data));
    }

    public void w(String data) {
        handler.post(new MifareDataTask(this, data));
    }

    public void w(boolean isSuccess) {
        handler.post(new LcdDisplayTask(this, isSuccess));
    }

    public void h(boolean isSuccess) {
        handler.post(new AddKeyTask(this, isSuccess));
    }

    public void j(boolean isSuccess) {
        handler.post(new BusinessCardResultTask(this, isSuccess));
    }

    public void n(boolean cardExist) {
        handler.post(new CardExistCallbackRunnable(this, cardExist));
    }

    public void o(boolean isSuccess) {
        handler.post(new IpekResultCallback(this, isSuccess));
    }

    public void p(boolean isSuccess) {
        handler.post(new BuzzerResultNotifier(this, isSuccess));
    }

    public void r(boolean isSuccess) {
        handler.post(new MasterKeyResultNotifier(this, isSuccess));
    }

    public void s(boolean isSuccess) {
        handler.post(new RsaPublicKeyResultNotifier(this, isSuccess));
    }

    public void v(boolean isSuccess) {
        handler.post(new QuickEmvResultNotifier(this, isSuccess));
    }

    public void x(boolean isSuccess) {
        handler.post(new EmvUpdateTask(this, isSuccess));
    }

    public void Ja() {
        handler.post(new RequestWaitingTask(this));
    }

    public void Ga() {
        handler.post(new SetPinCallbackRunnable(this));
    }

    public void K(String callback) {
        pendingCallback = callback;
    }

    public void Q() {
        pendingCallback = "";
    }

    public void a(int p1, int p2, int p3, String minVersion, String type, String date, int size) {
        updateInfo = new Object[] {p1, p2, p3, minVersion, type, date, size};
    }

    public void a(HashMap keys) {
        randomKeys = keys;
    }

    /**
     * True once x(int) has stored a nonzero state.
     */
    public boolean a() {
        return cardState != 0;
    }

    public void x(int state) {
        cardState = state;
    }

    public void M(boolean inserted) {
        cardInserted = inserted;
    }

    public void O(boolean input) {
        pinInput = input;
    }

    public boolean c() {
        return cardInserted;
    }

    public boolean e() {
        return pinInput;
    }

    public boolean ca() {
        return macCheck;
    }

    public boolean v() {
        return onlineMode;
    }

    public DoTradeMode s() {
        return doTradeMode;
    }

    public String aa() {
        return aid;
    }

    public String o() {
        return deviceData;
    }

    public String f() {
        return sessionData;
    }

    public String t() {
        return tailData;
    }

    // members the transports call
    public void a(BluetoothDevice device) {
        handler.post(new DeviceFoundTask(this, device));
    }

    public void Aa() {
        handler.post(new ScanFinishedTask(this));
    }

    /**
     * Posts the same notifier connectBluetoothDevice does, so a transport that sees the connection
     * itself can report it.
     */
    public void Ea() {
        handler.post(new ConnectedNotifier(this));
    }

    /** Bonding has begun; the listener has no callback for it. */
    public void ya() {
    }

    public void xa() {
        handler.post(new BondedNotifier(this));
    }

    public void va() {
        handler.post(new BluetoothBondFailedTask(this));
    }

    public void wa() {
        handler.post(new BluetoothBondTimeoutTask(this));
    }
}
