/*
 * Drives one card reader job through the reader's callbacks. connectDevice queues a connect task.
 * The connect callback asks for the reader id, and the id callback either ends a reader check with
 * 1018 or starts the trade. A swipe copies the card data and queues a PIN-check task. A chip card
 * goes online through a task given the reader's TLV, and then onRequestTransactionResult queues
 * the completion. All network work runs on one static single-thread executor, off the reader's
 * callback thread, and the steps share state through the public fields.
 */
package com.raltevan.sdk.qpos.listener;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dspread.xnpos.QPOSService;
import com.dspread.xnpos.ReaderTransport;
import com.raltevan.sdk.exception.MiuraException;
import com.raltevan.sdk.exception.ServiceCallException;
import com.raltevan.sdk.interfaces.PaymentTransactionConstants;
import com.raltevan.sdk.util.ObjectMapperUtil;
import com.raltevan.sdk.util.SharedPreferenceDataUtil;
import com.raltevan.sdk.util.UtilManager;
import com.raltevan.sdk.vo.AcquirerEmiDetailsVO;
import com.raltevan.sdk.vo.CustomerDetailsVO;
import com.raltevan.sdk.vo.request.AcquirerBin;
import com.raltevan.sdk.vo.request.CardData;
import com.raltevan.sdk.vo.request.EMI;
import com.raltevan.sdk.vo.request.EMITransaction;
import com.raltevan.sdk.vo.request.PinCheck;
import com.raltevan.sdk.vo.request.Transaction;
import com.raltevan.sdk.vo.response.EMITransactionResponse;
import com.raltevan.sdk.vo.response.ICCTransactionResponse;
import com.raltevan.sdk.vo.response.Response;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpStatus;
import unnamed.AndroidLogger;
import unnamed.ConnectDeviceTask;
import unnamed.EmiTransactionTask;
import unnamed.HttpServiceClient;
import unnamed.IccCompletionTask;
import unnamed.PaymentApiRequests;
import unnamed.PinCheckTask;
import unnamed.ServerTimeTask;
import unnamed.TraceReporter;

/**
 * Listens to the card reader for one job of {@link com.raltevan.sdk.payment.PaymentInitialization}: a
 * reader check (deviceStatus) or a card transaction. The reader's requests that need the payment
 * server run as tasks off the main thread; every outcome goes to qHandler (1018 reader available,
 * 1001 approved, 1002 declined, 1032 mixed result, -2 status text, -1 error text).
 */
public class QPOSListener implements QPOSService.QPOSServiceListener, PaymentTransactionConstants {

	public static TraceReporter logger = new AndroidLogger(QPOSListener.class);
	/** The online leg of a job runs here, one task after the other. */
	public static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public Context context;
	public Handler qHandler;
	public QPOSService pos;
	public String bluetoothMACAddress;
	/**
	 * Set by PaymentInitialization for a reader check only. It makes onQposIdResult stop after
	 * reporting the id.
	 */
	public boolean deviceStatus;
	/**
	 * Filled from the reader's "posId" in onQposIdResult. It goes into doTrade and into the serial
	 * number of the server requests.
	 */
	public String terminalId;
	/**
	 * Set by serverTimeRequest; stays null when the server did not answer with 200 and a body.
	 */
	public Date serverTime;
	public int reInitiateTrxn = -1;

	public String amount;
	public String transactionType;
	public String merchantRefNo;
	public String orderRefNo;
	public CustomerDetailsVO customerDetails;
	public AcquirerEmiDetailsVO emiDetailsVO;
	public EMI emi;
	/**
	 * Created empty with the listener. PaymentInitialization fills amount, type, mode and
	 * location, and the swipe path adds the rest before the sale.
	 */
	public Transaction transaction = new Transaction();
	/**
	 * Filled from the swipe in onDoTradeResult, then attached to the sale request.
	 */
	public CardData cardData = new CardData();
	public String maskedPAN;

	/**
	 * The online answer. Null means nothing went online, which onRequestTransactionResult treats
	 * as a reader-side end. formTransactionResponse borrows its reference number.
	 */
	public ICCTransactionResponse iccTransactionResponse;
	/**
	 * Starts as an empty response rather than null. initEMITransactionRequest reads the reference
	 * number from it.
	 */
	public ICCTransactionResponse updatedIccResponse = new ICCTransactionResponse();
	/**
	 * The reader's batch TLV; each call of onRequestBatchData replaces it.
	 */
	public String updatedIccData;
	public boolean isTransactionApproved;
	public SharedPreferenceDataUtil prefs;
	/**
	 * The HTTP client of the latest request. Each request method overwrites it, and the error
	 * paths read its status and body.
	 */
	public HttpServiceClient baseService;

	/** The reader is reached on link (see PaymentInitialization.readerLink). */
	public QPOSListener(Context context, Handler qHandler, String bluetoothMACAddress, ReaderTransport link) {
		this.context = context;
		this.qHandler = qHandler;
		this.bluetoothMACAddress = bluetoothMACAddress;
		this.prefs = new SharedPreferenceDataUtil(context);
		// The QPOSService is built on the given link, and this listener receives all of its
		// callbacks.
		this.pos = new QPOSService(link);
		this.pos.setListener(this);
	}

	/** Connects to the reader; onRequestQposConnected goes on with the job. */
	public void connectDevice() {
		// The connect runs as a task on the shared executor. The job then continues in
		// onRequestQposConnected, on the reader's callback.
		executor.execute(new ConnectDeviceTask(this));
	}

	public void disconnectDevice() {
		pos.disconnect();
	}

	/**
	 * Starts (or, after ReinitTask, restarts) the card trade: the reader waits for a swipe, chip or tap
	 * of the amount (in paise, as the reader's BCD digits) in rupees (0356), at the server's time when
	 * ServerTimeTask has set it.
	 */
	public void initProcess() {
		// Converts rupees to a 12-digit paise count. For example, "10.99" × 100 is 1098.9999… in
		// double, and rounding gives 1099, so the result is "000000001099". A null or non-numeric
		// amount throws.
		String paise = String.format(Locale.US, "%012d", Math.round(Double.parseDouble(amount) * 100));
		// merchantRefNo and terminalId go to the reader along with the amount. The reader may
		// answer with onRequestTime before it waits for a card.
		pos.doTrade(merchantRefNo, 30, paise, terminalId, "0356", QPOSService.CardTradeMode.SWIPE_TAP_INSERT_CARD);
	}

	/**
	 * Asks the payment server before the reader gets a time: serverTime is the moment the server
	 * answered, null when it did not.
	 */
	public void serverTimeRequest() throws ServiceCallException {
		Transaction request = new Transaction();
		request.setTerminalSerialNumber(terminalId);
		baseService = PaymentApiRequests.buildTransactionRequest(context, UtilManager.getHostPaymentURL(context) + "/payments/serverTime", request);
		Response response = baseService.getResponseBody() == null ? null
				: (Response) ObjectMapperUtil.convertJSONToObject(baseService.getResponseBody(), new Response());
		// A 200 with a parsed body sets serverTime to the device's own clock at that moment; no
		// time is read from the body. Any other answer leaves it null.
		serverTime = baseService.getStatusCode() == HttpStatus.SC_OK && response != null ? new Date() : null;
	}

	/**
	 * Swipe: has the server check the card's PAN and service code (PIN prompt), then sends the sale
	 * and reports it (1001 approved, 1002 declined).
	 */
	public void swipePinOptionAndScheme(PinCheck pinCheck) throws ServiceCallException, IOException, MiuraException {
		baseService = PaymentApiRequests.buildPinPromptRequest(context, pinCheck, UtilManager.getHostPaymentURL(context) + "/payments/pinPrompt");
		// Any status other than 200 stops the swipe here, and the sale is never sent. The
		// exception text is built from the server's error body.
		if (baseService.getStatusCode() != 200) {
			throw new ServiceCallException(UtilManager.formErrorResponse(Thread.currentThread().getStackTrace()[2], baseService.getResponseBody()));
		}
		// These fields are set just before the sale, so the request carries the swipe mode, the
		// customer, the card data and both references.
		transaction.setTerminalSerialNumber(terminalId);
		transaction.setTransactionMode("SWIPE");
		transaction.setCustomer(customerDetails);
		transaction.setCardData(cardData);
		transaction.setMerchantRefNo(merchantRefNo);
		transaction.setOrderRefNo(orderRefNo);
		baseService = PaymentApiRequests.buildSaleRequest(context, UtilManager.getHostPaymentURL(context) + "/payments/sale", transaction);
		iccTransactionResponse = readResponse(baseService);
		// The reader is disconnected before the outcome is checked, so it is released even when
		// the answer is missing and the method throws.
		disconnectDevice();
		// Only response code "00" is approved. Any other code, for example "05", is reported as
		// declined with 1002.
		if (iccTransactionResponse != null && "00".equals(iccTransactionResponse.getResponseCode())) {
			qHandler.sendMessage(Message.obtain(qHandler, 1001, formTransactionResponse(iccTransactionResponse)));
		} else if (iccTransactionResponse != null) {
			qHandler.sendMessage(Message.obtain(qHandler, 1002, formTransactionResponse(iccTransactionResponse)));
		} else {
			// No parsable body: the exception carries the HTTP status, for example "502 : Oops!
			// Something went wrong. Please try again."
			throw new ServiceCallException(baseService.getStatusCode() + " : Oops! Something went wrong. Please try again.");
		}
	}

	/** Chip: sends the card's data online; iccTransactionResponse holds the answer, or null. */
	public void sendOnlineRequest(Transaction transaction) throws ServiceCallException {
		baseService = PaymentApiRequests.buildChipTransactionRequest(context, transaction, UtilManager.getHostPaymentURL(context) + "/payments/chip");
		// A missing or unparsable body leaves iccTransactionResponse null, which
		// onRequestTransactionResult later reads as nothing having gone online.
		iccTransactionResponse = readResponse(baseService);
	}

	public ICCTransactionResponse readResponse(HttpServiceClient service) {
		byte[] body = service.getResponseBody();
		// A null body gives null. Otherwise the JSON is mapped onto a fresh
		// ICCTransactionResponse.
		return body == null ? null : (ICCTransactionResponse) ObjectMapperUtil.convertJSONToObject(body, new ICCTransactionResponse());
	}

	/**
	 * The answer handed to the host app; it carries the reference number of the online request even
	 * when this answer (the completion's) has none, for the status lookup that follows.
	 */
	public ICCTransactionResponse formTransactionResponse(ICCTransactionResponse response) {
		// For example, a completion answer with no reference number takes the reference of the
		// earlier online answer. An answer that already has a reference keeps it.
		if (response.getReferenceNumber() == null && iccTransactionResponse != null) {
			response.setReferenceNumber(iccTransactionResponse.getReferenceNumber());
		}
		return response;
	}

	/** True when the acquirer runs EMI for the card's BIN. */
	public boolean checkingEmiBin(String maskedPAN, long acquirerId) throws ServiceCallException {
		AcquirerBin bin = new AcquirerBin();
		// The BIN is the first six characters of the masked PAN, or all of it if it is shorter;
		// for example, "123456******7890" gives "123456".
		bin.setBin(maskedPAN.substring(0, Math.min(6, maskedPAN.length())));
		bin.setAcquirerId(acquirerId);
		HttpServiceClient service = PaymentApiRequests.buildEmiBinRequest(context, UtilManager.getHostPaymentURL(context) + "/emi/checkBin", bin);
		// readResponse parses the body as ICCTransactionResponse. Assigning it to Response
		// compiles only because that type is a Response.
		Response response = readResponse(service);
		if (service.getStatusCode() == HttpStatus.SC_OK && response != null && "00".equals(response.getResponseCode())) {
			return true;
		}
		// On refusal, the handler gets -1 and the reader is disconnected before false is returned,
		// so the caller only has to stop.
		qHandler.sendMessage(Message.obtain(qHandler, -1, response == null ? "Card not eligible for EMI." : response.getResponseMessage()));
		disconnectDevice();
		return false;
	}

	/** Books the EMI of an approved chip transaction; the handler gets 1001 with its answer, or -1. */
	public void initEMITransactionRequest(int step) {
		try {
			EMITransaction request = new EMITransaction();
			request.setRequestType(step);
			request.setEmi(emi);
			// The booking refers to the chip transaction by the reference number in
			// updatedIccResponse, so that must hold the completed answer before this is called.
			request.setTransactionRefNo(updatedIccResponse.getReferenceNumber());
			EMITransactionResponse response = PaymentApiRequests.sendEmiTransaction(context, request);
			// "00" books the EMI and reports the chip answer as approved with 1001. Any other
			// code, or no answer, sends -1.
			if (response != null && "00".equals(response.getResponseCode())) {
				qHandler.sendMessage(Message.obtain(qHandler, 1001, formTransactionResponse(updatedIccResponse)));
			} else {
				qHandler.sendMessage(Message.obtain(qHandler, -1, response == null ? "EMI booking failed. Please try again." : response.getResponseMessage()));
			}
			// The outcome is logged after the handler message, whichever branch was taken.
			logger.recordError(Thread.currentThread().getStackTrace()[2], terminalId, response == null ? null : response.getResponseMessage(), "Transaction");
		} catch (ServiceCallException e) {
			qHandler.sendMessage(Message.obtain(qHandler, -1, e.getMessage()));
		}
	}

	@Override
	public void onRequestQposConnected() {
		// Asks the reader for its id; the answer arrives in onQposIdResult.
		pos.getQposId();
	}

	@Override
	public void onQposIdResult(Hashtable idResult) {
		// The id keyed "posId" becomes terminalId for every later request of this job.
		terminalId = (String) idResult.get("posId");
		if (deviceStatus) {
			disconnectDevice();
			qHandler.sendMessage(Message.obtain(qHandler, 1018, "Card reader " + terminalId + " is available."));
		} else {
			// A transaction job continues by starting the trade with the id just read.
			initProcess();
		}
	}

	/**
	 * Empty: a reader disconnect sends nothing to the handler. Every path that disconnects after a
	 * failure has already sent its own message.
	 */
	@Override
	public void onRequestQposDisconnected() {
	}

	@Override
	public void onError(QPOSService.Error error) {
		// Any reader error ends the job: the reader is disconnected and the error's name goes to
		// the handler.
		disconnectDevice();
		qHandler.sendMessage(Message.obtain(qHandler, -1, "Card reader error: " + error));
	}

	@Override
	public void onRequestTime() {
		// The server call runs on the executor rather than on the reader's callback thread.
		executor.execute(new ServerTimeTask(this));
	}

	@Override
	public void onDoTradeResult(QPOSService.DoTradeResult result, Hashtable decodeData) {
		if (result == QPOSService.DoTradeResult.MCR) {
			// Magnetic stripe: the masked PAN, encrypted track 2 and its KSN are copied before the
			// PIN-check task is queued, so the task sees them.
			maskedPAN = (String) decodeData.get("maskedPAN");
			cardData.setMaskedPan(maskedPAN);
			cardData.setEncTrack2((String) decodeData.get("encTrack2"));
			cardData.setKsn((String) decodeData.get("trackksn"));
			executor.execute(new PinCheckTask(this, decodeData));
		} else if (result == QPOSService.DoTradeResult.ICC) {
			// The reader goes on with the chip and asks for onRequestOnlineProcess.
			qHandler.sendMessage(Message.obtain(qHandler, -2, "Chip card inserted. Please wait."));
		} else if (result == QPOSService.DoTradeResult.BAD_SWIPE) {
			// The reader waits for the card again.
			qHandler.sendMessage(Message.obtain(qHandler, -2, "Bad swipe. Please swipe again."));
		} else {
			// Any other result, such as no card or a timeout, ends the job with the result's name
			// in the -1 text.
			disconnectDevice();
			qHandler.sendMessage(Message.obtain(qHandler, -1, "Card not read: " + result));
		}
	}

	@Override
	public void onRequestOnlineProcess(String tlv) {
		// The chip's online request goes to a task given the reader's TLV, on the shared executor.
		executor.execute(new EmiTransactionTask(this, tlv));
	}

	@Override
	public void onRequestBatchData(String tlv) {
		updatedIccData = tlv;
	}

	@Override
	public void onRequestTransactionResult(QPOSService.TransactionResult result) {
		if (iccTransactionResponse == null) {
			// Nothing went online: the reader ended the trade by itself.
			disconnectDevice();
			qHandler.sendMessage(Message.obtain(qHandler, -1, "Card reader error: " + result));
			return;
		}
		// Approved only when the result's enum name is exactly APPROVED; every other result counts
		// as not approved.
		isTransactionApproved = "APPROVED".equals(result.name());
		transaction.setTerminalTransactionStatus(result.toString());
		// The completion is queued after the online leg, and the single executor runs it after any
		// task still pending.
		executor.execute(new IccCompletionTask(this));
	}

	@Override
	public void onRequestWaitingUser() {
		qHandler.sendMessage(Message.obtain(qHandler, -2, "Please swipe or insert the card."));
	}

	/**
	 * Empty from here down: these QPOSServiceListener callbacks take no part in this job.
	 */
	@Override
	public void onRequestDeviceScanFinished() {
	}

	@Override
	public void onDeviceFound(BluetoothDevice device) {
	}

	@Override
	public void onRequestSetPin() {
	}

	@Override
	public void onRequestIsServerConnected() {
	}

	@Override
	public void onRequestTransactionLog(String tlv) {
	}

	@Override
	public void onRequestUpdateKey(String key) {
	}

	@Override
	public void onRequestCalculateMac(String mac) {
	}

	@Override
	public void onRequestSignatureResult(byte[] signature) {
	}

	@Override
	public void onRequestUpdateWorkKeyResult(QPOSService.UpdateInformationResult result) {
	}

	@Override
	public void onBluetoothBonded() {
	}

	@Override
	public void onBluetoothBondFailed() {
	}

	@Override
	public void onBluetoothBondTimeout() {
	}

	@Override
	public void onAddKey(boolean keyAdded) {
	}

	@Override
	public void onEmvICCExceptionData(String tlv) {
	}

	@Override
	public void onEncryptData(String data) {
	}

	@Override
	public void onGetCardNoResult(String cardNo) {
	}

	@Override
	public void onGetSleepModeTime(String time) {
	}

	@Override
	public void onSetSleepModeTime(boolean isSuccess) {
	}

	@Override
	public void onLcdShowCustomDisplay(boolean isSuccess) {
	}

	@Override
	public void onOperateMifareCardResult(Hashtable result) {
	}

	@Override
	public void getMifareCardVersion(Hashtable result) {
	}

	@Override
	public void getMifareFastReadData(Hashtable result) {
	}

	@Override
	public void getMifareReadData(Hashtable result) {
	}

	@Override
	public void transferMifareData(String data) {
	}

	@Override
	public void writeMifareULData(String data) {
	}

	@Override
	public void onSearchMifareCardResult(Hashtable result) {
	}

	@Override
	public void onQposDoGetTradeLog(String data, String info) {
	}

	@Override
	public void onQposDoGetTradeLogNum(String num) {
	}

	@Override
	public void onQposDoTradeLog(boolean isSuccess) {
	}

	@Override
	public void onQposDoSetRsaPublicKey(boolean isSuccess) {
	}

	@Override
	public void onQposGenerateSessionKeysResult(Hashtable keys) {
	}

	@Override
	public void onQposIsCardExist(boolean cardExist) {
	}

	@Override
	public void onReadBusinessCardResult(boolean isSuccess, String result) {
	}

	@Override
	public void onWriteBusinessCardResult(boolean isSuccess) {
	}

	@Override
	public void onReturnBatchSendAPDUResult(LinkedHashMap result) {
	}

	@Override
	public void onReturnCustomConfigResult(boolean isSuccess, String result) {
	}

	@Override
	public void onReturnGetEMVListResult(String list) {
	}

	@Override
	public void onReturnGetQuickEmvResult(boolean isSuccess) {
	}

	@Override
	public void onReturnNFCApduResult(boolean isSuccess, String apdu, int apduLen) {
	}

	@Override
	public void onReturnPowerOnNFCResult(boolean isSuccess, String ksn, String atr, int atrLen) {
	}

	@Override
	public void onReturnRSAResult(String data) {
	}

	@Override
	public void onReturnSetMasterKeyResult(boolean isSuccess) {
	}

	@Override
	public void onReturnUpdateEMVRIDResult(boolean isSuccess) {
	}

	@Override
	public void onReturnUpdateEMVResult(boolean isSuccess) {
	}

	@Override
	public void onReturnUpdateIPEKResult(boolean isSuccess) {
	}

	@Override
	public void onReturniccCashBack(Hashtable result) {
	}

	@Override
	public void onReturnGetPinResult(Hashtable result) {
	}

	@Override
	public void onGetPosComm(int mode, String text, String point) {
	}

	@Override
	public void onSetBuzzerResult(boolean isSuccess) {
	}

	@Override
	public void onUpdateMasterKeyResult(boolean isSuccess, Hashtable result) {
	}

	@Override
	public void onWaitingforData(String data) {
	}
}
