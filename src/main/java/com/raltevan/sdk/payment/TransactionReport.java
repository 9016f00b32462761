/*
 * Fetches one page of the transaction report from the server on a background thread and routes the
 * result by device type. On an N910 it starts an OpenPrinter thread to print the page, on an N3 it
 * sends nothing, and on other devices it posts the parsed report to the Handler with code 1018.
 * Errors reach the Handler as code -1 messages. Page 0 also records the page count and resets the
 * static per-type lists that all instances share.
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
import com.raltevan.sdk.vo.response.TransactionReportVO;
import com.raltevan.sdk.vo.response.TransactionStatusResponse;
import com.raltevan.sdk.vo.response.VoidTransactionReportVO;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import unnamed.AndroidLogger;
import unnamed.HttpServiceClient;
import unnamed.LogMessages;
import unnamed.PaymentApiRequests;
import unnamed.TraceReporter;

public class TransactionReport implements Runnable, PaymentTransactionConstants, LogMessages {

    public Handler handler;

    public Context context;

    public String serialNumber;

    public String deviceType;

    public TraceReporter logger=new AndroidLogger(TransactionReport.class);

    public int pageNumber = 0;

    public Bitmap receiptLogo;

    public SharedPreferenceDataUtil prefs;

    /**
     * Static, so the total page count set while fetching page 0 is still available to later pages
     * fetched by other instances.
     */
    public static int pageCount;

    /**
     * Static lists shared by all instances; initObjects replaces them with empty lists only when
     * page 0 is fetched, so they are reset once per report run and left alone for later pages.
     */
    public static ArrayList<VoidTransactionReportVO> creditPosVoList, netbankingPgVoList, debitQRVoList, upiPGVoList, walletPgVoList, walletPosVoList,
            debitPosVoList, saleList, voidTrasactionReportVOList, phonepeQrTrasactionReportVOList, upiQrTrasactionReportVOList;

    public HttpServiceClient baseService;

    public TransactionReport(Context context, String deviceType, String serialNumber, int pageNumber, Bitmap receiptLogo, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.deviceType = deviceType;
        this.receiptLogo = receiptLogo;
        this.pageNumber = pageNumber;
        this.serialNumber = serialNumber;
        prefs=new SharedPreferenceDataUtil(context);
    }

    private void initObjects() {
        voidTrasactionReportVOList = new ArrayList<>();
        upiQrTrasactionReportVOList =new ArrayList<>();
        phonepeQrTrasactionReportVOList=new ArrayList<>();
        creditPosVoList = new ArrayList<>();
        debitQRVoList = new ArrayList<>();
        netbankingPgVoList = new ArrayList<>();
        upiPGVoList = new ArrayList<>();
        walletPgVoList = new ArrayList<>();
        walletPosVoList = new ArrayList<>();
        debitPosVoList = new ArrayList<>();
        saleList = new ArrayList<>();
    }

    /**
     * Starts the report print on a new thread and returns at once; the outcome reaches the Handler
     * from OpenPrinter, not from this method.
     */
    public void initiatePrinter(TransactionReportVO vo, Bitmap receiptLogo, int pageNumber) throws RuntimeException {
        OpenPrinter printerUtil = new OpenPrinter(context, handler, vo, serialNumber, receiptLogo, pageNumber, ReceiptConst.txn_report_print);
        Thread thread=new Thread(printerUtil);
        thread.start();
     }

    @Override
    public void run() {
        try {
            baseService = PaymentApiRequests.buildTransactionReportRequest(context, serialNumber, pageNumber);
            byte[] responseBody = baseService.getResponseBody();
            // Logs a dump of the raw response body before the status is checked, so failed
            // responses are logged as well.
            logger.recordError(Thread.currentThread().getStackTrace()[2], null, null, ISOUtil.dumpString(responseBody));
            if (baseService.getStatusCode() == HttpStatus.SC_OK) {
                if (responseBody != null && responseBody.length > 0) {
                    TransactionReportVO reportVO = (TransactionReportVO) ObjectMapperUtil.convertJSONToObject(responseBody, new TransactionReportVO());
                    // Page 0 starts a report run: the page count is taken from the response and
                    // the shared lists are reset before the page is handled.
                    if (reportVO != null && pageNumber == 0) {
                        pageCount = (int) reportVO.getPageCount();
                        initObjects();
                    }
                    if (reportVO != null) {
                        // Device names are compared case-insensitively, so "n910" also prints.
                        if (deviceType.equalsIgnoreCase("N910")) {
                            initiatePrinter(reportVO, receiptLogo, pageNumber);
                        } else if (!deviceType.equalsIgnoreCase("N3")) {
                            handler.sendMessage(Message.obtain(handler, 1018, reportVO));
                        }
                    }
                } else {
                    // An empty 200 body is still posted with the success code 1018, carrying the
                    // text "No record found" instead of a report.
                    handler.sendMessage(Message.obtain(handler, 1018, "No record found"));
                }
            } else if (baseService.getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                // A 500 response is parsed as a JSON status object. When the conversion yields
                // null, the same generic text as for other status codes is sent, for example "500
                // : Oops! Something went wrong. Please try again.".
                TransactionStatusResponse transactionStatusResponse = (TransactionStatusResponse)
                        ObjectMapperUtil.convertJSONToObject(responseBody, new TransactionStatusResponse());
                if (transactionStatusResponse == null) {
                    handler.sendMessage(Message.obtain(handler, -1,baseService.getStatusCode() + " : " +
                            "Oops! Something went wrong. Please try again."));
                    logger.recordError(Thread.currentThread().getStackTrace()[2], null, "Oops something went wrong", "Transaction details");
                    return;
                }
                // The message puts the server's response message before its code, in the form
                // "message : code".
                handler.sendMessage(Message.obtain(handler, -1, transactionStatusResponse.getResponseMessage() + " : " +
                        transactionStatusResponse.getResponseCode()));
                logger.recordError(Thread.currentThread().getStackTrace()[2], null, "Transaction Details Failed ", "Transaction details");
                logger.recordError(Thread.currentThread().getStackTrace()[2], null,transactionStatusResponse.getResponseMessage() + " : " +
                      transactionStatusResponse.getResponseCode(), "Transaction Details");
            }else{
                handler.sendMessage(Message.obtain(handler, -1,baseService.getStatusCode() + " : " +
                        "Oops! Something went wrong. Please try again."));
                logger.recordError(Thread.currentThread().getStackTrace()[2], null, "Oops something went wrong", "Transaction details");
            }
        } catch (ServiceCallException e) {
            e.printStackTrace();
            handler.sendMessage(Message.obtain(handler, -1,e.getMessage()));
            logger.recordError(Thread.currentThread().getStackTrace()[2], null,e.getMessage(), "Transaction details");

        }
    }
}
