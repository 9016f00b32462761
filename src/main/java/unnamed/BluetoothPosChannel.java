/*
 * Bluetooth transport between QPOSService and a remote device. getInstance() hands out one shared
 * channel, and open() creates or reuses a BluetoothConnService and waits for it to report
 * CONNECTED. write() sends bytes as hex strings, and receiveFrame() polls for the reply. Incoming
 * bytes reach the channel only through ConnDataListener, which appends them to receiveBuffer and
 * advances receivedLength; every parser reads that buffer from offset 0, and writeChunk() empties
 * it before each send, so a reply is read after the write that caused it. In update mode replies
 * are 'D','P' frames with an XOR checksum, otherwise 'M' frames with a two-byte length, and in
 * receiver mode readTradeData parses each chunk as it arrives. BluetoothStateReceiver follows ACL
 * connect and disconnect and adapter on/off broadcasts, reporting unexpected drops to QPOSService
 * and discarding the service when the adapter turns off.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dspread.xnpos.QPOSService;
import com.dspread.xnpos.ReaderTransport;

import java.util.Set;

public class BluetoothPosChannel extends ReaderTransport {
    /**
     * When true, write() sends at most 1024 bytes in CHUNK_SIZE pieces with a 20 ms pause after
     * each full chunk; when false the whole array goes in one writeChunk() call with no size
     * limit.
     */
    public boolean chunkedWrite = true;
    public static final String LOG_TAG = "VPosBluetooth_2mode";
    public BluetoothConnService connService = null;
    public static final String NOTIFY_UI_ACTION = "NOTIFY_UI";
    public static final String INCOMING_MSG_ACTION = "INCOMING_MSG";
    public static final String OUTGOING_MSG_ACTION = "OUTGOING_MSG";
    public static final String ALERT_MSG_ACTION = "ALERT_MSG";
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DISCONNECTED_ADDRESS = "disconnected_device_address";
    public static final int MSG_CONNECTED = 1000000001;
    public static final int MSG_DISCONNECTED = 1000000002;
    public static final int MSG_CONNECTING = 1000000003;
    public static final int MSG_STATE_CHANGED = 1000000004;
    public static final String TOAST_KEY = "toast";
    public static final int MSG_TOAST = 1000000005;
    public static final int MSG_ERROR = 1000000006;
    /**
     * Created lazily by getInstance(); resetInstance() sets it back to null so the next
     * getInstance() builds a fresh channel with an empty buffer and a new ConnDataListener.
     */
    public static BluetoothPosChannel instance;
    public String address = "";

    /**
     * Outcome of the most recent writeChunk(). readUpdateResponse() returns an empty array while
     * it is false, and readNormalResponse() reads only when it is true or receiver mode is on.
     */
    public boolean writeSuccess = false;

    /**
     * Used only by close() while it clears the static connectedFlag.
     */
    public Object lock = new Object();
    public static final int MODE_RECEIVER = 1;
    public static final int MODE_SENDER = 2;
    /**
     * Seeded from DeviceSupport.isReady(); openConnection() overwrites it with its argument and
     * hands that value to setAutoReconnect() when it creates a new service.
     */
    public boolean ready = DeviceSupport.isReady();
    public BluetoothStateReceiver stateReceiver;

    /**
     * Re-entry guard for disconnectBt(): a nested call made while a teardown is running returns at
     * once, and the flag drops back to false when the teardown ends.
     */
    public boolean disconnecting = false;
    /**
     * Set by setAddress() with a null or empty address so the ACL_DISCONNECTED broadcast caused by
     * that teardown is not reported as an unexpected drop; the broadcast handler resets it.
     */
    public boolean addressCleared = false;
    public BluetoothConnService.DataCallback dataListener = null;
    /**
     * Raised at the start of open(). open() lowers it when prepare() fails, when the link is
     * already CONNECTED, when there is no address and when the connect wait fails; the
     * ACL_CONNECTED handler lowers it once the state is CONNECTED. While it is true, an
     * ACL_CONNECTED broadcast is taken as the result of open() rather than a link started by the
     * device.
     */
    public boolean connecting = false;
    public static final int BUFFER_SIZE = 10240;
    public static final int CHUNK_SIZE = 128;
    /**
     * Holds the reply being assembled, always starting at index 0; ConnDataListener copies each
     * chunk in at receivedLength and drops any chunk that would pass BUFFER_SIZE.
     */
    public byte[] receiveBuffer;
    /**
     * Count of valid bytes in receiveBuffer. The read loops poll it while the data callback
     * advances it, and volatile makes each update visible to the polling thread; clearBuffer()
     * resets it to 0.
     */
    public volatile int receivedLength = 0;
    /**
     * Total frame size computed by readPacket() from the 'M' header; readTradeData() resets it,
     * together with lastReceivedLength, to 0 after a full packet is handed on.
     */
    public int expectedLength = 0;
    public int lastReceivedLength = 0;
    public byte[] receivedPacket = new byte[0];
    /**
     * Static, so it is shared by every instance. open() sets it when the link is or becomes
     * CONNECTED; close(), setAddress() with an empty address and a failed connect wait clear it,
     * and open() returns it as its result.
     */
    public static boolean connectedFlag = false;
    /**
     * Set through h(). It decides both whether openConnection() registers stateReceiver and
     * whether destroy() unregisters it, so its value at open time and at destroy time need to
     * agree.
     */
    public boolean receiverRegistered = false;

    public static BluetoothPosChannel getInstance() {
        if (instance == null) {
            instance = new BluetoothPosChannel();
        }

        return instance;
    }

    /**
     * Clears only the static reference; this object's connection and receiver are left as they
     * are, and destroy() is the call that tears them down.
     */
    public void resetInstance() {
        instance = null;
    }

    public BluetoothPosChannel() {
        this.receiveBuffer = new byte[BUFFER_SIZE];
        this.dataListener = new ConnDataListener();
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Reads the static state held by BluetoothConnService rather than asking this instance's
     * service; with no service it reports false even if that static state is CONNECTED.
     */
    @Override
    public boolean isOpen() {
        if (connService == null) return false;
        return BluetoothConnService.getState() == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED;
    }

    @Override
    public void h(boolean enabled) {
        // Only records the flag; it takes effect the next time openConnection() runs or destroy()
        // is called.
        receiverRegistered = enabled;
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public void setAddress(String address) {
        SdkLog.debug("[VPosBluetooth_2mode--]blueToothAddress： " + address);
        // A null or empty address means disconnect. addressCleared keeps the coming
        // ACL_DISCONNECTED from being reported, and close() raises the quit flag so waiting read
        // and open loops stop. disconnectBt() still sees the old address and removes that device
        // before the field is cleared.
        if (address == null || "".equals(address)) {
            addressCleared = true;
            SdkLog.error("[VPosBluetooth_2mode--]------address is null");
            connectedFlag = false;
            close();
            disconnectBt();
            this.address = "";
            return;
        }
        SdkLog.error("[VPosBluetooth_2mode--]------address is" + address);
        // A non-empty address is only stored; nothing connects until open() runs.
        this.address = address;
    }

    @Override
    public void destroy() {
        SdkLog.errorMessage("vpos 2mode destroy");
        close();
        disconnectBt();
        // Unregisters only when receiverRegistered is set, since openConnection() registers the
        // receiver only in that case; the reference is dropped either way.
        if (getContext() != null && stateReceiver != null) {
            if (receiverRegistered) {
                getContext().unregisterReceiver(stateReceiver);
            }
            stateReceiver = null;
        }
    }


    /**
     * Acts only with a non-empty address and a live service; otherwise nothing is released and the
     * address is kept. On that path it waits 150 ms, releases the service and removes the device,
     * then drops connService so the next open() builds a new one through openConnection(). It then
     * waits another 200 ms and clears the address, so a later open() needs setAddress() again.
     */
    private void disconnectBt() {
        SdkLog.debug("[VPosBluetooth_2mode--]disconnectbt>>>>>>>>>>>>blueToothAddress+ " + address + "isDisconnectFlag: " + disconnecting);
        if (disconnecting) return;
        SdkLog.debug("[VPosBluetooth_2mode--]disconnectbt>>>>>>>>>>>>blueToothAddress+ " + address);
        disconnecting = true;
        if (this.address != null && !"".equals(this.address)) {
            BluetoothConnService service = this.connService;
            SdkLog.debug("[VPosBluetooth_2mode--]disconnectbt>>>>>>>>>>>>mConnService+ " + service);
            if (service != null) {
                try {
                    Thread.sleep(150L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                service.releaseResources();
                service.removeDevice(this.address.trim());
                this.connService = null;
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.address = "";
            }
        }

        disconnecting = false;
    }

    @Override
    public Set<BluetoothSocket> v() {
        // Requires a service: with connService null this throws NullPointerException.
        return connService.getConnectedSockets();
    }

    @Override
    public byte[] receiveFrame() {
        try {
            // isUpdateMode() picks the parser: 'D','P' checksum frames when set, 'M' length frames
            // otherwise. Any exception that escapes the parser yields an empty array rather than
            // propagating.
            if (this.isUpdateMode()) {
                SdkLog.debug("Read:readUpdateResponse");
                return this.readUpdateResponse();
            } else {
                return this.readNormalResponse();
            }
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Waits for one 'D','P' frame. Bytes 4 and 5, converted by PosPacketUtil.bytesToInt, give n,
     * and the frame is complete when receivedLength equals n + 12; for n = 20 it returns once 32
     * bytes are buffered, and byte 11 must equal the XOR of the other 31. It returns empty without
     * a prior successful write, on quit, on a wrong first or second byte, on a checksum mismatch,
     * or once the service is no longer open.
     */
    private byte[] readUpdateResponse() {
        byte[] result = new byte[0];
        try {
            if (!this.writeSuccess) {
                SdkLog.debug("Read:!isWrite");
                return result;
            }
            byte[] length = new byte[2];
            int n = 0;
            while (this.connService.isOpen()) {
                if (this.isQuitRequested()) {
                    return new byte[0];
                }
                // Header and length are read only after six bytes have arrived; the first-byte and
                // second-byte checks then end the read at once on a mismatch instead of waiting
                // for more data.
                if (this.receivedLength >= 6) {
                    if (this.receiveBuffer[0] != 'D') {
                        SdkLog.debug("head[0] != 'D'");
                        return new byte[0];
                    }
                    if (this.receiveBuffer[1] != 'P') {
                        SdkLog.debug("head[1] != 'P'");
                        return new byte[0];
                    }

                    // Copies buffer bytes 4 and 5 into length, checking the quit flag before each
                    // copy.
                    for (int i = 0, j = 4; i < length.length; ++i, ++j) {
                        if (this.isQuitRequested()) {
                            SdkLog.debug("超时超时超时超时超时6");
                            return new byte[0];
                        }
                        length[i] = this.receiveBuffer[j];
                    }
                    n = PosPacketUtil.bytesToInt(length);
                }
                // With n still 0 (fewer than 6 bytes seen) this compares receivedLength to 12, so
                // a frame is accepted only once its full length has arrived; the loop spins until
                // then or until isQuitRequested() reports a quit.
                if (this.receivedLength >= 13 || n == 0) {
                    int length1 = this.receivedLength;
                    int length2 = n + 12;
                    if (length1 == length2) {
                        byte[] tlvDatas = new byte[length2];
                        System.arraycopy(this.receiveBuffer, 0, tlvDatas, 0, length2);
                        SdkLog.debug("Read: " + PosPacketUtil.bytesToHex(tlvDatas));
                        // XOR of all bytes except the checksum byte at index 11
                        byte check = 0;

                        for (int crc = 0; crc < tlvDatas.length; ++crc) {
                            if (crc != 11) {
                                check ^= tlvDatas[crc];
                            }
                        }
                        SdkLog.debug("crc: " + check + ", check: " + tlvDatas[11]);
                        // A mismatch replaces the frame with an empty array, the same result a
                        // quit or closed link gives.
                        if (check != tlvDatas[11]) {
                            SdkLog.debug("-------crc error------------- " + check);
                            tlvDatas = new byte[0];
                        }
                        return tlvDatas;
                    }
                }
            }
            SdkLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
        } catch (Exception e) {
            SdkLog.errorMessage("Read:" + e.toString());
            result = new byte[0];
            e.printStackTrace();
        }
        return result;
    }

    private byte[] readNormalResponse() {
        byte headerSize = 3;
        byte[] response = new byte[0];

        try {
            // Reads only in receiver mode or after a successful write; otherwise it logs both
            // flags and returns an empty array.
            if (this.isReceiverMode() || this.writeSuccess) {
                int l = 0;
                while (true) {
                    if (!this.connService.isOpen()) {
                        SdkLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
                        return new byte[0];
                    }
                    if (this.receivedLength > 0 && this.receivedLength != l) {
                        byte[] b1 = new byte[this.receivedLength];
                        System.arraycopy(this.receiveBuffer, 0, b1, 0, this.receivedLength);
                    }
                    l = this.receivedLength;
                    if (l > headerSize) {
                        // A first byte other than 'M' ends the wait with an empty result; the
                        // check runs only after more than three bytes are in, so header bytes 1
                        // and 2 are present.
                        if (this.receiveBuffer[0] != 'M') {
                            break;
                        }
                        // 'M' packet: payload length in bytes 1..2, plus 4 header bytes
                        int t = this.receiveBuffer[2] < 0 ? this.receiveBuffer[2] + 256 : this.receiveBuffer[2];
                        t += this.receiveBuffer[1] * 256;
                        t += 4;
                        // Example: header 'M', 0x00, 0x10 gives t = 0 * 256 + 16 + 4 = 20, so the
                        // buffer is returned once exactly 20 bytes are in; with 12 bytes the loop
                        // keeps polling.
                        if (t == l) {
                            response = new byte[l];
                            System.arraycopy(this.receiveBuffer, 0, response, 0, l);
                            break;
                        }

                        // More bytes than the header announces ends the wait with an empty result
                        // rather than a truncated frame.
                        if (t < l) {
                            break;
                        }
                    }

                    if (this.isQuitRequested()) {
                        SdkLog.error("[VPosBluetooth_2mode--]read >> isNeedQuit");
                        return new byte[0];
                    }
                }
            } else {
                SdkLog.errorMessage("readNormalResponse--isReceiver--isWrite" + this.isReceiverMode() + " " + this.writeSuccess);

            }
        } catch (Exception e) {
            response = new byte[0];
            e.printStackTrace();
        }

        SdkLog.error("Read:" + PosPacketUtil.bytesToHex(response));
        return response;
    }

    /**
     * Non-blocking variant run once per incoming chunk. It returns null when there is no service
     * or it is not open, and an empty array while the packet is incomplete, not 'M', or a quit is
     * pending. An overlong buffer gives a one-byte array, and an exact length match gives a copy
     * of the buffer; readTradeData() acts on each of these shapes.
     */
    private byte[] readPacket() {

        try {
            if (this.connService == null) {
                SdkLog.debug("mConnService is null");
                return null;
            }

            if (!this.connService.isOpen()) {
                SdkLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
                return null;
            }
            if (this.receivedLength > 0 && this.receivedLength != this.lastReceivedLength) {
                byte[] b1 = new byte[this.receivedLength];
                System.arraycopy(this.receiveBuffer, 0, b1, 0, this.receivedLength);

            }
            // lastReceivedLength only tracks the previous call's count; the parse below uses
            // receivedLength directly.
            this.lastReceivedLength = this.receivedLength;
            this.receivedPacket = new byte[0];

            // Same 'M' framing as readNormalResponse, but this runs once per incoming chunk;
            // receivedPacket holds only a packet completed by this chunk.
            if (this.receivedLength > 3) {
                if (this.receiveBuffer[0] != 'M') {
                    // A non-'M' buffer returns an empty array.
                    return this.receivedPacket;
                }

                this.expectedLength = this.receiveBuffer[2] < 0 ? this.receiveBuffer[2] + 256 : this.receiveBuffer[2];
                this.expectedLength += this.receiveBuffer[1] * 256;
                this.expectedLength += 4;

                if (this.expectedLength == this.receivedLength) {
                    this.receivedPacket = new byte[this.receivedLength];
                    System.arraycopy(this.receiveBuffer, 0, this.receivedPacket, 0, this.receivedLength);
                } else if (this.expectedLength < this.receivedLength) {
                    // This one-byte array marks an overlong buffer, and readTradeData() treats
                    // length 1 as that signal and clears the buffer. A matching packet always has
                    // more than three bytes, because parsing starts only then.
                    byte[] overflow = new byte[1];
                    return overflow;
                }
            }

            // A pending quit discards even a packet completed by this chunk.
            if (this.isQuitRequested()) {
                SdkLog.error("[VPosBluetooth_2mode--]read >> isNeedQuit");
                this.receivedPacket = new byte[0];
            }
        } catch (Exception e) {
            this.receivedPacket = new byte[0];
            e.printStackTrace();
        }
        return this.receivedPacket;
    }

    /**
     * Called from the data callback while isReceiverMode() is set; null, one-byte, empty non-partial results
     * and parsed packets clear the buffer through clearBuffer() so the next packet starts at offset 0.
     */
    private void readTradeData() {
        byte[] b = this.readPacket();
        if (b == null) {
            SdkLog.debug("没有连接");
            this.clearBuffer();
            return;
        } else if (b.length == 0) {
            SdkLog.debug("b.length == 0");
            // An incomplete 'M' packet stays in the buffer for the next chunk to finish; any other
            // empty result empties it.
            if (this.receivedLength > 0 && this.receiveBuffer[0] == 'M') {
                return;
            }
            this.clearBuffer();
            return;
        } else if (b.length == 1) {
            SdkLog.debug("b.length ==1");
            this.clearBuffer();
            return;
        }
        // Update mode is off while the packet is parsed and is turned back on only when toReply()
        // yields a reader without an error; the buffer and both length trackers are reset first so
        // the next packet starts from zero.
        this.setUpdateMode(false);
        SdkLog.errorMessage("doTrade()" + "setReceiver(false);");
        this.expectedLength = 0;
        this.lastReceivedLength = 0;
        this.clearBuffer();
        ResponseReader reader = this.toReply(b);
        if (reader != null && !reader.isError()) {
            // Reply layout: byte 2 is mod, byte 3 is the message length n, bytes 4 to 3 + n are
            // the message, byte 4 + n is the timeout length, and the timeout bytes follow. For n =
            // 5 the message is bytes 4 to 8, the timeout length is byte 9 and the timeout starts
            // at byte 10.
            byte[] modBytes = reader.getBytesRange(2, 1);
            int mod = PosPacketUtil.bytesToInt(modBytes);
            byte[] lengthBytes = reader.getBytesRange(3, 1);
            int n = PosPacketUtil.bytesToInt(lengthBytes);
            byte[] msgBytes = reader.getBytesRange(4, n);
            // new String(byte[]) decodes with the platform's default charset.
            String msg = new String(msgBytes);
            byte[] timeOutBytes = reader.getBytesRange(4 + n + 1, PosPacketUtil.bytesToInt(reader.getBytesRange(4 + n, 1)));
            String timeOut = PosPacketUtil.bytesToHex(timeOutBytes);
            SdkLog.debug("mod:" + mod);
            QPOSService x = this.qposService;
            if (x != null) {
                x.b(mod, msg, timeOut);
            }

            SdkLog.debug("MESSAGE_READ:" + PosPacketUtil.bytesToHex(b));

            this.setUpdateMode(true);
        }
    }

    /**
     * Returns false if Bluetooth is off or the context is missing; any exception drops connService
     * so the next open() builds a fresh one.
     */
    private boolean openConnection(boolean ready) {
        try {
            this.ready = ready;
            // A disabled adapter fails at once, before any service exists. Discovery is cancelled
            // before connecting, and an existing service is reused with its original
            // auto-reconnect setting, since setAutoReconnect() runs only when the service is
            // created.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                return false;
            } else {
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                if (this.connService == null) {
                    this.connService = new BluetoothConnService(this.getContext(), this.dataListener);
                    this.connService.setAutoReconnect(ready);
                }

                if (this.receiverRegistered) {
                    if (this.getContext() == null) {
                        return false;
                    }

                    // A receiver from an earlier call is unregistered first, so only one instance
                    // is registered at a time; the new one is registered under three separate
                    // filters for ACL disconnect, adapter state change and ACL connect.
                    if (this.stateReceiver != null) {
                        this.getContext().unregisterReceiver(this.stateReceiver);
                        this.stateReceiver = null;
                    }

                    this.stateReceiver = new BluetoothStateReceiver();
                    this.getContext().registerReceiver(this.stateReceiver, new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED"));
                    this.getContext().registerReceiver(this.stateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
                    this.getContext().registerReceiver(this.stateReceiver, new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED"));
                }

                return true;
            }
        } catch (Exception e) {
            this.connService = null;
            return false;
        }
    }

    @Override
    public boolean open() {
        this.connecting = true;
        SdkLog.debug("[VPosBluetooth_2mode] start getConnected_state(): " + BluetoothConnService.getState());
        boolean result = false;
        // openConnection() runs only when no service exists, and a failure there makes open()
        // return false at once.
        if (this.connService == null) {
            result = this.openConnection(this.ready);
            if (!result) {
                return result;
            }
        }

        // The callback is attached again on each open(), so a reused service keeps delivering into
        // this channel's buffer.
        this.connService.setDataCallback(this.dataListener);
        if (!this.connService.prepare()) {
            this.connecting = false;
            return false;
        } else if (BluetoothConnService.getState() == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED) {
            this.connecting = false;
            connectedFlag = true;
            return true;
        } else if (this.address != null && !"".equals(this.address)) {
            // Clears any quit left by an earlier close() or disconnect broadcast, which would
            // otherwise end the wait loop on its first pass.
            this.setQuit(false);
            // Hands getConnectTimeout() to the service before the connect is issued.
            this.connService.setAddress(this.getConnectTimeout());
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.address);

            // Pairing is attempted only when isAutoBondBeforeConnect() is set and the device is not bonded; the connect
            // is issued whatever the pairing result.
            if (this.isAutoBondBeforeConnect() && device.getBondState() != BluetoothDevice.BOND_BONDED
            ) {
                result = this.pairDevice(device);
                SdkLog.error("++++++++isPaired: " + result);
                if (result) {
                    this.connService.connectDevice(device);
                } else {
                    this.connService.connectDevice(device);
                }
            } else {
                this.connService.connectDevice(device);
            }

            // The wait polls the service's static state every 1 ms. count is tested after each
            // sleep and the loop gives up when it was already 20000, after 20001 sleeps or at
            // least about 20 s. NOCONNECT and any state other than CONNECTED or CONNECTED_FAIL
            // keep it waiting.
            int count = 0;

            while (true) {
                if (BluetoothConnService.getState() != com.dspread.xnpos.bluetoothUtil.d.a.NOCONNECT) {
                    if (BluetoothConnService.getState() == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED) {
                        try {
                            // A 100 ms pause after CONNECTED before open() reports success.
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connectedFlag = true;
                        result = true;
                        break;
                    }

                    if (BluetoothConnService.getState() == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED_FAIL) {
                        SdkLog.debug("open false");
                        connectedFlag = false;
                        result = false;
                        break;
                    }
                }

                if (this.isQuitRequested()) {
                    connectedFlag = false;
                    result = false;
                    break;
                }
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (count++ >= 20000) {
                    connectedFlag = false;
                    result = false;
                    break;
                }
            }

            SdkLog.error("[VPosBluetooth_2mode] BluetoothConnModel.getConnected_state() end : " + BluetoothConnService.getState());

            // On any failed wait the channel tears down through disconnectBt(), which, with a
            // service present, also clears the address and the service, so a retry needs a fresh
            // setAddress().
            if (!connectedFlag) {
                this.disconnectBt();
            }

            if (!connectedFlag) {
                this.connecting = false;
            }

            return connectedFlag;
        } else {
            this.connecting = false;
            return false;
        }
    }

    /**
     * Two listed device models skip bonding and report success. Otherwise up to 120 passes poll
     * the bond state: BONDED succeeds, BONDING waits 500 ms, and the first NONE starts createBond
     * and waits 500 ms. A second NONE after bonding started counts as failure. An exception
     * reports true, and open() connects whatever the result.
     */
    private boolean pairDevice(BluetoothDevice device) {
        try {
            if (Build.MODEL.equals("HUAWEI D2-6070") || Build.MODEL.equals("Lenovo A798t")) {
                return true;
            } else {
                SdkLog.debug("VPosBluetooth_2modebondtime====" + this.getConnectTimeout());
                int cont = 0;
                boolean isStartBond = false;
                boolean isPaired = false;

                while (cont < 120 && !isPaired) {
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        SdkLog.debug("VPosBluetooth_2modedevice bonded.");
                        isPaired = true;
                        isStartBond = false;
                    } else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                        try {
                            SdkLog.debug("VPosBluetooth_2modebonding ...");
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            if (isStartBond) {
                                SdkLog.debug("VPosBluetooth_2modebond failed");
                                break;
                            }

                            SdkLog.debug("VPosBluetooth_2modestart bond device");
                            PairingHelper.createBond(device);
                            isStartBond = true;

                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    ++cont;
                }

                return isPaired;
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Resets the count and zeroes only bytes 0 to 3, enough that the 'M' and 'D','P' header checks
     * cannot match stale data; later bytes are overwritten as new data arrives from offset 0.
     */
    @Override
    public void clearBuffer() {
        this.receivedLength = 0;

        for (int i = 0; i < 4; ++i) {
            this.receiveBuffer[i] = 0;
        }

    }

    /**
     * Only raises the quit flag and clears connectedFlag; the link and service stay as they are
     * until disconnectBt() or destroy() runs. The wait loops in open() and the readers see the
     * quit flag and return.
     */
    @Override
    public void close() {
        SdkLog.error("[VPosBluetooth_2mode] close()");
        this.setQuit(true);
        if (connectedFlag) {
            synchronized (this.lock) {
                connectedFlag = false;
            }
        }

    }

    /**
     * Releases the service and removes the given device but keeps connService, unlike
     * disconnectBt(). The stored address is cleared only when it equals the argument exactly, and
     * nothing happens without a service.
     */
    @Override
    public void b(String bluetoothAddress) {
        BluetoothConnService service = this.connService;
        if (service != null) {
            service.releaseResources();
            service.removeDevice(bluetoothAddress.trim());
            if (this.address != null && !"".equals(this.address)) {
                if (this.address.equals(bluetoothAddress)) {
                    this.address = "";
                }
            }
        }

    }

    /**
     * Writes data in 128-byte chunks, 20 ms apart, as hex strings. Empty data or more than 1024
     * bytes is dropped without writing, leaving setWriteSucceeded(false). Example: 300 bytes go as 128, 128, then
     * a 44-byte tail.
     */
    @Override
    public void write(byte[] data) {

        // Leaving update mode makes the next receiveFrame() parse an 'M' frame; the success flag
        // starts false so an early return still reports failure.
        this.setUpdateMode(false);
        this.setWriteSucceeded(false);
        SdkLog.errorMessage("Write:" + PosPacketUtil.bytesToHex(data));
        boolean written = false;

        if (this.chunkedWrite) {
            int remaining = data.length;
            if (remaining == 0 || remaining > 1024) {
                return;
            }

            // Full chunks: 300 / 128 = 2, leaving 44 bytes for the tail sent when chunks reaches
            // 0; exactly 256 bytes sends two chunks and no tail.
            int chunks = remaining / CHUNK_SIZE;
            int offset = 0;

            while (true) {
                if (chunks == 0) {
                    if (remaining != 0) {
                        byte[] tail = new byte[remaining];
                        System.arraycopy(data, offset, tail, 0, remaining);
                        written = this.writeChunk(PosPacketUtil.bytesToHex(tail));
                    }
                    break;
                }

                byte[] chunk = new byte[CHUNK_SIZE];
                System.arraycopy(data, offset, chunk, 0, CHUNK_SIZE);
                written = this.writeChunk(PosPacketUtil.bytesToHex(chunk));
                // A failed chunk stops the write; setWriteSucceeded() then receives false.
                if (!written) {
                    break;
                }

                remaining -= CHUNK_SIZE;
                offset += CHUNK_SIZE;
                try {
                    // The pause follows every full chunk, including the last one before the tail.
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                --chunks;
            }
        } else {
            // Unchunked mode has no size check and sends even an empty array.
            written = this.writeChunk(PosPacketUtil.bytesToHex(data));
        }

        this.setWriteSucceeded(written);
    }

    /**
     * Empties the receive buffer before every send, so only bytes arriving after this chunk are
     * parsed, and in chunked mode replies to earlier chunks are discarded. A missing or closed
     * service leaves writeSuccess false without throwing.
     */
    private boolean writeChunk(String hex) {
        this.clearBuffer();
        this.writeSuccess = false;
        try {
            if (this.connService != null && this.connService.isOpen()) {
                this.writeSuccess = this.connService.sendData(hex);
            }


        } catch (Exception e) {
            e.printStackTrace();
            this.writeSuccess = false;
        }

        return this.writeSuccess;
    }

    /**
     * One instance is registered for three actions; onReceive dispatches on the intent action, and
     * any exception drops connService.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        public BluetoothStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent ins) {
            try {
                String action = ins.getAction();
                SdkLog.errorMessage(LOG_TAG + "** ON RECEIVE **" + action);
                if (!action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                    BluetoothDevice device;
                    if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                        device = (BluetoothDevice) ins.getExtras().getParcelable("android.bluetooth.device.extra.DEVICE");
                        // A drop while connecting and not requested through setAddress("") reports a
                        // disconnect to QPOSService; a requested drop only resets addressCleared
                        // for next time.
                        if (!BluetoothPosChannel.this.addressCleared && BluetoothPosChannel.this.connecting) {
                            BluetoothConnService.setState(com.dspread.xnpos.bluetoothUtil.d.a.DISCONNECTED);
                            if (BluetoothPosChannel.this.connService != null) {
                                BluetoothPosChannel.this.connService.removeDevice(device.getAddress());
                            }
                            if (BluetoothPosChannel.this.qposService == null) {
                                return;
                            }

                            SdkLog.errorMessage("onRequestQposDisconnected=======================================");
                            BluetoothPosChannel.this.qposService.Fa();
                        } else {
                            BluetoothPosChannel.this.addressCleared = false;
                        }

                        // Reached on every ACL_DISCONNECTED except when the unexpected-drop branch
                        // returns early for a missing qposService; the quit flag stops open() and
                        // read loops still waiting.
                        BluetoothPosChannel.this.setQuit(true);
                        SdkLog.info("VPosBluetooth_2modeBT connection was disconnected!" + device.getAddress());
                    } else if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                        device = (BluetoothDevice) ins.getExtras().getParcelable("android.bluetooth.device.extra.DEVICE");
                        // A connect not started by open(). Without a qposService the device is
                        // removed and quit raised; otherwise its address is adopted through
                        // setAddress() and, after 500 ms, qposService.Ea() is called.
                        if (!BluetoothPosChannel.this.connecting) {
                            if (BluetoothPosChannel.this.qposService == null) {
                                if (BluetoothPosChannel.this.connService != null) {
                                    BluetoothPosChannel.this.connService.removeDevice(device.getAddress());
                                }

                                BluetoothPosChannel.this.setQuit(true);
                                return;
                            }

                            BluetoothPosChannel.this.setAddress(device.getAddress());
                            Thread.sleep(500L);
                            BluetoothPosChannel.this.qposService.Ea();
                        }

                        if (BluetoothConnService.getState() == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED) {
                            BluetoothPosChannel.this.connecting = false;
                        }

                        SdkLog.info("VPosBluetooth_2modeBT connection was connected!" + device.getAddress());
                    } else {
                        SdkLog.errorMessage("VPosBluetooth_2modeanother action: " + action);
                    }
                } else {
                    SdkLog.info(LOG_TAG + "[onReceive] ACTION_STATE_CHANGED");
                    // Integer.MIN_VALUE is the fallback when the extra is missing.
                    int state = ins.getIntExtra("android.bluetooth.adapter.extra.STATE", -2147483648);
                    // Only STATE_OFF acts; the other states are logged, and an unknown value
                    // matches no case.
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            SdkLog.info(LOG_TAG + "[onReceive] current state = OFF");
                            if (BluetoothPosChannel.this.connService != null) {
                                BluetoothPosChannel.this.connService.releaseResources();
                            }

                            // With the adapter off the service is dropped so open() rebuilds it
                            // through openConnection.
                            BluetoothPosChannel.this.connService = null;
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            SdkLog.info(LOG_TAG + "[onReceive] current state = TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            SdkLog.info(LOG_TAG + "[onReceive] current state = ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            SdkLog.info(LOG_TAG + "[onReceive] current state = TURNING_OFF");
                    }
                }
            } catch (Exception e) {
                // Any failure in the handler, such as an intent without extras, drops the service
                // so the next open() rebuilds it.
                BluetoothPosChannel.this.connService = null;
            }

        }
    }

    /**
     * The only code that writes received bytes into receiveBuffer; in receiver mode it also parses
     * them in place.
     */
    private class ConnDataListener implements BluetoothConnService.DataCallback {
        public ConnDataListener() {
        }

        @Override
        public void onDataReceived(byte[] data, int count) {
            // A chunk that would pass BUFFER_SIZE is dropped whole and leaves the count unchanged:
            // with 10200 bytes buffered, a 50-byte chunk gives 10250 > 10240 and is ignored, while
            // a 40-byte chunk fits exactly.
            if (BluetoothPosChannel.this.receivedLength + count <= BUFFER_SIZE) {
                System.arraycopy(data, 0, BluetoothPosChannel.this.receiveBuffer, BluetoothPosChannel.this.receivedLength, count);
                BluetoothPosChannel.this.receivedLength += count;
                byte[] b = new byte[count];
                System.arraycopy(data, 0, b, 0, count);
                SdkLog.debug("MESSAGE_READ>>" + count + ", " + PosPacketUtil.bytesToHex(b));
                // In receiver mode each chunk triggers a parse attempt; setQuit(false) is called before
                // the parse.
                if (BluetoothPosChannel.this.isReceiverMode()) {
                    BluetoothPosChannel.this.setQuit(false);
                    BluetoothPosChannel.this.readTradeData();
                }
            }

        }
    }
}
