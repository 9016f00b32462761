/*
 * A receipt print job that hands all its arguments to OpenPrinter unchanged and fixes the print
 * type to ReceiptConst.txn_receipt_print.
 */
package com.raltevan.sdk.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.raltevan.sdk.interfaces.ReceiptConst;
import com.raltevan.sdk.vo.response.POSReceipt;

/**
 * The receipt print job: OpenPrinter with print type txn_receipt_print.
 */
public class PrintReceiptThread extends OpenPrinter {

    public PrintReceiptThread(Context context, Handler handler, POSReceipt posReceipt, Bitmap printImage, String title, boolean customerCopy) {
        super(context, handler, posReceipt, printImage, title, customerCopy, ReceiptConst.txn_receipt_print);
    }
}
