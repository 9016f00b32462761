/*
 * Entry points for the host app. It checks that a card reader is reachable, starts a card
 * transaction, and looks up a finished transaction's status. The reader calls build a fresh
 * QPOSListener on the chosen link, preset its fields, and call connectDevice; the listener's
 * callbacks then report to the caller's handler. The status lookup runs on its own thread and
 * posts one message to the handler.
 */
package com.raltevan.sdk.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dspread.xnpos.BleTransport;
import com.dspread.xnpos.ReaderTransport;
import com.raltevan.sdk.exception.ServiceCallException;
import com.raltevan.sdk.interfaces.PaymentTransactionConstants;
import com.raltevan.sdk.miura.emv.tlv.ISOUtil;
import com.raltevan.sdk.qpos.listener.QPOSListener;
import com.raltevan.sdk.util.ObjectMapperUtil;
import com.raltevan.sdk.vo.AcquirerEmiDetailsVO;
import com.raltevan.sdk.vo.CustomerDetailsVO;
import com.raltevan.sdk.vo.request.EMI;
import com.raltevan.sdk.vo.request.Transaction;
import com.raltevan.sdk.vo.response.Response;
import com.raltevan.sdk.vo.response.TransactionDetailsVO;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpStatus;
import unnamed.AndroidLogger;
import unnamed.BluetoothTransport;
import unnamed.HttpServiceClient;
import unnamed.PaymentApiRequests;
import unnamed.TraceReporter;
import unnamed.VposAudioModem;

/**
 * Entry of the SDK for the host app: reader checks and card transactions through a {@link QPOSListener},
 * and the status lookup of a finished transaction. Every outcome goes to the caller's handler.
 */
public class PaymentInitialization implements PaymentTransactionConstants {

	public static TraceReporter logger = new AndroidLogger(PaymentInitialization.class);
	public Context context;

	public PaymentInitialization(Context context) {
		this.context = context;
	}

	/** The link to the reader that deviceCommMode names: 1 Bluetooth LE, 2 the audio jack, else (0) classic Bluetooth. */
	public ReaderTransport readerLink(int deviceCommMode) {
		// For example, deviceCommMode 1 gives BleTransport and 2 gives VposAudioModem. 0, or any
		// other value, gives BluetoothTransport. Each is a shared instance that is re-initialised
		// with this context on every call.
		ReaderTransport link = deviceCommMode == 1 ? BleTransport.getInstance()
				: deviceCommMode == 2 ? VposAudioModem.getInstance() : BluetoothTransport.getInstance();
		link.init(context);
		return link;
	}

	/**
	 * Connects to the reader and reads its id: 1018 with a message naming it, or -1 with the error.
	 */
	public void isQPOSCardReaderAvailable(Handler handler, int deviceCommMode, String macAddress) {
		QPOSListener listener = new QPOSListener(context, handler, macAddress, readerLink(deviceCommMode));
		// deviceStatus makes onQposIdResult disconnect and send 1018 instead of starting a trade.
		// amount is never read on this path.
		listener.deviceStatus = true;
		listener.connectDevice();
	}

	/**
	 * Connects to the reader and runs a card transaction of the given type and amount; the handler gets
	 * 1001 (approved) or 1002 (declined) with an ICCTransactionResponse, -1 on errors.
	 */
	public void initiateTransaction(Handler handler, String deviceName, String macAddress, String amount,
			String transactionType, String paymentMode, CustomerDetailsVO customerDetails,
			AcquirerEmiDetailsVO emiDetails, double latitude, double longitude, String merchantRefNo, EMI emi,
			int deviceCommMode, String orderRefNo, String customerMobileNo, String customerEmailId) {
		QPOSListener listener = new QPOSListener(context, handler, macAddress, readerLink(deviceCommMode));
		// Every field must be set before connectDevice, because the reader callbacks that follow
		// read them. amount in particular feeds initProcess once the reader's id arrives.
		listener.amount = amount;
		listener.transactionType = transactionType;
		listener.customerDetails = customerDetails;
		listener.emiDetailsVO = emiDetails;
		listener.emi = emi;
		listener.merchantRefNo = merchantRefNo;
		listener.orderRefNo = orderRefNo;
		// The same values also go into the request body that the listener's tasks send to the
		// payment server.
		listener.transaction.setAmount(amount);
		listener.transaction.setTransactionType(transactionType);
		listener.transaction.setPaymentMode(paymentMode);
		listener.transaction.setLatitude(latitude);
		listener.transaction.setLongitude(longitude);
		listener.connectDevice();
	}

	/**
	 * Looks up the transaction by its reference on its own thread: 1018 with the list of
	 * {@link TransactionDetailsVO}, 1019 when the server knows none, -1 with the error.
	 */
	public void initiateTransactionDetails(final Handler handler, final String referenceNumber,
			final String merchantRefNo, final String transactionType, final String fromDate, final String toDate) {
		// Runs on a new thread to keep network work off the main thread. The result arrives only
		// through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Transaction transaction = new Transaction();
					transaction.setTransactionRefNo(referenceNumber);
					transaction.setMerchantRefNo(merchantRefNo);
					HttpServiceClient service = PaymentApiRequests.buildMicroAtmStatusRequest(context, transaction,
							transactionType);
					byte[] body = service.getResponseBody();
					// The raw body is logged in readable form before parsing, including a null
					// body, which logs as "null".
					logger.recordTrace(Thread.currentThread().getStackTrace()[2], null, null, ISOUtil.dumpString(body));
					TransactionDetailsVO[] details = body == null ? null
							: (TransactionDetailsVO[]) ObjectMapperUtil.convertJSONToObject(body, new TransactionDetailsVO[0]);
					// 1018 needs status 200 and a non-empty parsed array. The array is copied into
					// an ArrayList for the message.
					if (service.getStatusCode() == HttpStatus.SC_OK && details != null && details.length > 0) {
						handler.sendMessage(Message.obtain(handler, 1018, new ArrayList<TransactionDetailsVO>(Arrays.asList(details))));
					} else if (service.getStatusCode() == HttpStatus.SC_OK) {
						handler.sendMessage(Message.obtain(handler, 1019, "No record found"));
					} else {
						// A status other than 200 is reported using the server's error fields when
						// the body parses. For example, message "Invalid ref" with code "12" gives
						// "Invalid ref : 12".
						Response response = body == null ? null
								: (Response) ObjectMapperUtil.convertJSONToObject(body, new Response());
						handler.sendMessage(Message.obtain(handler, -1, response == null
								? service.getStatusCode() + " : Oops! Something went wrong. Please try again."
								: response.getResponseMessage() + " : " + response.getResponseCode()));
					}
				} catch (ServiceCallException e) {
					// Only ServiceCallException is caught. Other exceptions end the thread and
					// send nothing to the handler.
					logger.recordError(Thread.currentThread().getStackTrace()[2], null, e.getMessage(), "Transaction details");
					handler.sendMessage(Message.obtain(handler, -1, e.getMessage()));
				}
			}
		}).start();
	}
}
