/*
 * Runs one print job on a background thread. It connects the N910 device, checks that the printer
 * is ready, and passes the printer and a PrinterResponse callback to the report, receipt or
 * summary printer that printerType selects. Outcomes return to the caller's Handler as Messages:
 * 1018 with "SUCCESS" on success, and -1 with an error text otherwise. The device is disconnected
 * on each path, either here or in the callback once a printer reports its result.
 */
package com.raltevan.sdk.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.raltevan.sdk.interfaces.PaymentTransactionConstants;
import com.raltevan.sdk.interfaces.Printresponse;
import com.raltevan.sdk.interfaces.ReceiptConst;
import com.raltevan.sdk.n910.N910Util;
import com.raltevan.sdk.vo.response.POSReceipt;
import com.raltevan.sdk.vo.response.TransactionReportVO;
import com.raltevan.sdk.vo.response.TransactionSummaryVO;

public class OpenPrinter implements Runnable, PaymentTransactionConstants {

    /**
     * Typed as Object because its class depends on printerType: TransactionReportVO, POSReceipt or
     * TransactionSummaryVO. A mismatch raises ClassCastException in run, and the catch turns it
     * into a -1 message.
     */
    public final Object posReceipt;

    public N910Util n910Util;

    public Printer printer;

    public final Handler handler;

    public final int printerType;

    public final Context context;

    public POSReceipt vo;

    public String serialNumber;

    public final Bitmap printImage;

    public boolean customerCopy;

    public int pageNumber;

    public String title;

    /**
     * Constructor for reports and summaries, which need the device serial number and, for reports,
     * the page number; title and customerCopy keep their defaults.
     */
    public OpenPrinter(Context context, Handler handler, Object posReceipt, String serialNumber, Bitmap printImage, int pageNumber,
                int printerType) {
        this.handler = handler;
        this.pageNumber = pageNumber;
        this.context = context;
        this.posReceipt = posReceipt;
        this.serialNumber = serialNumber;
        this.printImage = printImage;
        this.printerType = printerType;
    }

    /**
     * Constructor for receipt printing; serialNumber stays null and pageNumber stays 0.
     */
    public OpenPrinter(Context context, Handler handler, POSReceipt posReceipt, Bitmap printImage, String title, boolean customerCopy,
                       int printerType) {
        this.handler = handler;
        this.context = context;
        this.customerCopy = customerCopy;
        this.posReceipt = posReceipt;
        this.printImage = printImage;
        this.title = title;
        this.printerType = printerType;
    }

    @Override
    public void run() {
        n910Util = N910Util.getInstance(context);
        n910Util.connectDevice();
        // Gives the connection 120 ms to come up before isDeviceAlive is checked; the sleep blocks
        // this worker thread, not the caller.
        SystemClock.sleep(120);
        boolean connected = n910Util.isDeviceAlive();
        if (connected) {
            printer = n910Util.getPrinter();
            PrinterResponse printerResponse = new PrinterResponse();
            if (printer != null && printer.getStatus() == PrinterStatus.NORMAL) {
                try {
                    // Each case creates its printer only for the work its constructor does.
                    // PrintSummary, for example, prints everything and calls
                    // printerResponse.onSuccess inside its constructor, so nothing more is done
                    // with the object here.
                    switch (printerType) {
                        case ReceiptConst.txn_report_print: {
                            PrintReports printReports = new PrintReports(context, printer, printerResponse, ((TransactionReportVO) posReceipt),
                                    serialNumber, printImage, pageNumber, handler);
                            break;
                        }
                        case ReceiptConst.txn_receipt_print: {
                            PaymentReceiptImpl printReports = new PaymentReceiptImpl(context, printer, printerResponse, ((POSReceipt) posReceipt), printImage,
                                    title, customerCopy);
                            break;
                        }
                        case ReceiptConst.txn_summary_print: {
                            PrintSummary printSummary = new PrintSummary(context, printer, printerResponse, ((TransactionSummaryVO) posReceipt),
                                    serialNumber, printImage);
                            break;
                        }
                        default:
                            throw new IllegalStateException(ReceiptConst.UNEXPECTE_VALUE + printerType);
                    }
                } catch (Exception e) {
                    // Disconnects before reporting; every failure path disconnects, so the device
                    // is never left connected.
                    n910Util.disconnect();
                    handler.sendMessage(Message.obtain(handler, -1, e.getMessage()));
                }
            } else {
                // Sends the printer's status text when the status is not NORMAL, or "Print failed"
                // when no printer was returned.
                handler.sendMessage(Message.obtain(handler, -1,
                        printer != null ? printer.getStatus().toString() : "Print failed"));
                n910Util.disconnect();
            }
        } else {
            n910Util.disconnect();
            handler.sendMessage(Message.obtain(handler, -1, "Print failed"));
        }
    }

    /**
     * Callback passed to each printer. It reads handler and n910Util from the enclosing instance,
     * so it only works after run has set n910Util.
     */
    protected class PrinterResponse implements Printresponse {
        public PrinterResponse() {}

        @Override
        public void onSuccess(String message) {
            // Success posts its message before disconnecting, while onError and onFailed
            // disconnect first; both failure methods send the same "Print failed" text and ignore
            // the message they receive.
            handler.sendMessage(Message.obtain(handler, 1018, "SUCCESS"));
            n910Util.disconnect();
        }

        @Override
        public void onError(String message) {
            n910Util.disconnect();
            handler.sendMessage(Message.obtain(handler, -1, "Print failed"));
        }

        @Override
        public void onFailed(String message) {
            n910Util.disconnect();
            handler.sendMessage(Message.obtain(handler, -1, "Print failed"));
        }
    }


}
