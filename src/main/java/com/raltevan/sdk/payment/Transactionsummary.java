/*
 * Fetches the daily transaction summary from the payment service and routes the result by device
 * type. run() builds and executes the request through PaymentApiRequests and logs the raw body. On
 * HTTP 200 it parses the body into a TransactionSummaryVO. An N910 device prints it on a new
 * OpenPrinter thread, an N3 device gets nothing, and any other device receives it as message 1018
 * on the handler. Error replies (HTTP 500), other statuses and ServiceCallException all end as a
 * message with what -1 and a text obj.
 */
package com.raltevan.sdk.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.raltevan.sdk.exception.ServiceCallException;
import com.raltevan.sdk.interfaces.PaymentTransactionConstants;
import com.raltevan.sdk.interfaces.ReceiptConst;
import com.raltevan.sdk.miura.emv.tlv.ISOUtil;
import com.raltevan.sdk.util.ObjectMapperUtil;
import com.raltevan.sdk.util.SharedPreferenceDataUtil;
import com.raltevan.sdk.vo.response.Response;
import com.raltevan.sdk.vo.response.TransactionStatusResponse;
import com.raltevan.sdk.vo.response.TransactionSummaryVO;

import org.apache.http.HttpStatus;
import unnamed.HttpServiceClient;
import unnamed.LogMessages;
import unnamed.PaymentApiRequests;
import unnamed.TraceReporter;
import unnamed.AndroidLogger;

/**
 * 
 * This class is Used For Daily transaction Summary
 * 
 *
 */
public class Transactionsummary implements Runnable,PaymentTransactionConstants,LogMessages {
	

	public Context context;
	public Handler handler;
	public String deviceType;
	public Bitmap receiptLogo;
	public String serialNumber;
	public HttpServiceClient baseService;
	public TraceReporter logger = new AndroidLogger(PrintReceiptThread.class);
	public int pageCount = 0;
	public SharedPreferenceDataUtil prefs;
	
	public Transactionsummary(Context context,String deviceType, String serialNumber, Bitmap receiptLogo, Handler handler){
		
		this.context=context;
		this.handler=handler;
		this.deviceType = deviceType;
		this.receiptLogo = receiptLogo;
		this.serialNumber = serialNumber;
		prefs= new SharedPreferenceDataUtil(context);
	}

	/**
	 * This method is used to start the print thread
	 * @param transactionSummary
	 */
	public void initiatePrinter(TransactionSummaryVO transactionSummary, Bitmap receiptLogo) throws RuntimeException{

		// Page index 0 and the txn_summary_print mode select the summary receipt; the print runs
		// on its own thread, so this returns before printing finishes.
		OpenPrinter printThread = new OpenPrinter(context, handler, transactionSummary,serialNumber, receiptLogo, 0, ReceiptConst.txn_summary_print);
		Thread thread = new Thread(printThread);
		thread.start();

	}

	/**
	 * Every outcome is reported only through the handler, except three silent cases: a 200 with a
	 * null body, a null parse result, and an N3 device.
	 */
	@SuppressWarnings("unused")
	@Override
	public void run() {
		
		Response response=null;
			try{

			byte[] responseBody = null;
			// The client is kept in the field so the status checks below read the status of this
			// same call.
			baseService = PaymentApiRequests.buildDailySummaryRequest(context, serialNumber);
			responseBody = baseService.getResponseBody();	
			// The raw response body is logged on every reply, success included, before the status
			// is checked.
			logger.recordError(Thread.currentThread().getStackTrace()[2], null, null, ISOUtil.dumpString(responseBody));
			// 200 - success response code
			// 500 - error response carrying a status message
			if(baseService.getStatusCode() == HttpStatus.SC_OK){
				if(responseBody != null){
				
				TransactionSummaryVO transactionSummaryVo = (TransactionSummaryVO) ObjectMapperUtil.convertJSONToObject(responseBody, new TransactionSummaryVO());
				
					if(transactionSummaryVo != null) {
						
						// deviceType must be non-null; a NullPointerException here is not caught,
						// because the catch below handles only ServiceCallException.
						if(deviceType.equalsIgnoreCase("N910")) {
							initiatePrinter(transactionSummaryVo, receiptLogo);
						}else if(!deviceType.equalsIgnoreCase("N3")){
							// The summary object travels as the message obj with what 1018.
							handler.sendMessage(Message.obtain(handler, 1018, transactionSummaryVo));
						}
						
					} 
					
				} 
				
			}else if(baseService.getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR){
				// Fetching error message in response handle
				response = (TransactionStatusResponse) ObjectMapperUtil.convertJSONToObject(responseBody, new TransactionStatusResponse());
				// If a 500 body cannot be parsed, the status code is prefixed to a generic text,
				// giving "500 : Oops! Something went wrong. Please try again."
				if(response == null){
					handler.sendMessage(Message.obtain(handler, -1, baseService.getStatusCode() + " : " + "Oops! Something went wrong. Please try again."));
					logger.recordError(Thread.currentThread().getStackTrace()[2], null, "Oops something went wrong", "Transaction details");
					return;
				}
				
				// The text is the server message, then " : ", then the server code.
				handler.sendMessage(Message.obtain(handler, -1, response.getResponseMessage() + " : " + response.getResponseCode()));
				logger.recordError(Thread.currentThread().getStackTrace()[2], null, "Transaction Details Failed ", "Transaction details");
				logger.recordError(Thread.currentThread().getStackTrace()[2], null, response.getResponseMessage() + " : " + response.getResponseCode(), "Transaction Details");
			}else { 
				
				// Any status other than 200 or 500 is reported the same way, for example "404 :
				// Oops! Something went wrong. Please try again."
				handler.sendMessage(Message.obtain(handler, -1, baseService.getStatusCode() + " : " + "Oops! Something went wrong. Please try again."));
				logger.recordError(Thread.currentThread().getStackTrace()[2], null, "Oops something went wrong", "Transaction details");
			}
		}catch(ServiceCallException serviceCallException){
			// The exception message alone becomes the -1 text sent to the handler.
			serviceCallException.printStackTrace();
			handler.sendMessage(Message.obtain(handler, -1, serviceCallException.getMessage()));
			logger.recordError(Thread.currentThread().getStackTrace()[2], null,serviceCallException.getMessage(), "Transaction details");
		} 
			 
		
		
	}
}
