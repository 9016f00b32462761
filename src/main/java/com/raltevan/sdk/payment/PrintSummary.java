/*
 * Prints a transaction summary on a Newland printer in a single pass from the constructor. It
 * prints a logo image, then a script holding the heading, the device serial number, a column
 * header and one row per TransactionDetailsVO. A separate footer script and a short paper feed
 * follow. Success is reported through the PrinterResponse, and an encoding failure is rethrown as
 * a plain Exception for OpenPrinter to handle.
 */
package com.raltevan.sdk.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.raltevan.sdk.R;
import com.raltevan.sdk.interfaces.PaymentTransactionConstants;
import com.raltevan.sdk.interfaces.ReceiptConst;
import com.raltevan.sdk.util.PrinterUtils;
import com.raltevan.sdk.vo.response.TransactionDetailsVO;
import com.raltevan.sdk.vo.response.TransactionSummaryVO;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PrintSummary implements PaymentTransactionConstants, ReceiptConst {

    public PrintSummary(Context context, Printer printer, OpenPrinter.PrinterResponse printerResponse, TransactionSummaryVO vo,
                        String serialNumber, Bitmap printImage) throws Exception {
        try {
            StringBuffer scriptBuffer = new StringBuffer();
            printer.setWordStock(WordStockType.PIX_24);
            printer.setFontType(LiteralType.WESTERN, FontSettingScope.WIDTH, FontType.NORMAL);
            // Uses the caller's logo when one is given, otherwise the bundled R.drawable.payswiff
            // image, resized by PrinterUtils and printed with a 60-second timeout.
            printer.print(0, PrinterUtils.getresizedimage(printImage != null ? printImage : BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.payswiff)), 60L, TimeUnit.SECONDS);
            PrinterUtils.setSmallfont(scriptBuffer);
            scriptBuffer.append("*text c Transaction Summary\n");
            scriptBuffer.append("*line\n");
            // 42 is the column width given to getfinalString, the same value as
            // PRINT_RECEIPT_MIDDIEM_SIZE.
            scriptBuffer.append("*text c " + PrinterUtils.getfinalString(device_srl_no , serialNumber,
                    42) + "\n");
            scriptBuffer.append("*line\n");
            scriptBuffer.append("*text c " + PrinterUtils.getfinalString(txn_type, txn_count, amount,
                    42) + "\n");
            ArrayList<TransactionDetailsVO> list = vo.getList();
            // An empty list skips the rows and leaves only the header between the two lines; the
            // header labels are passed again with every row.
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    scriptBuffer.append("*text c " + PrinterUtils.getfinalString(txn_type, txn_count, amount,
                            vo.getList().get(i).getTransactionType(),
                            Long.toString(vo.getList().get(i).getTransactionCount()),
                            getAmount(Double.toString(vo.getList().get(i).getAmount())), 42) + "\n");
                }
            }
            scriptBuffer.append("*line\n");
            // The script has to be byte-encoded in GBK; if the charset is unsupported, getBytes
            // throws the UnsupportedEncodingException caught below.
            printer.printByScript(PrintContext.defaultContext(), scriptBuffer.toString().getBytes(GBK), 60L, TimeUnit.SECONDS);
            // The footer gets a fresh buffer so it prints as its own script, again starting with
            // the small-font setting.
            scriptBuffer = new StringBuffer();
            PrinterUtils.setSmallfont(scriptBuffer);
            scriptBuffer.append("*text c End of the report\n");
            printer.printByScript(PrintContext.defaultContext(), scriptBuffer.toString().getBytes(GBK), 60L, TimeUnit.SECONDS);
            printer.paperThrow(ThrowType.BY_LINE, 2);
            // Reached only when every print call has returned; onSuccess posts 1018 and
            // disconnects the device.
            printerResponse.onSuccess("SUCCESS");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Prefixes the currency code, so 250.5 gives "INR 250.5" and 1500 gives "INR 1500.0". Because
     * of Double.toString, amounts of 10,000,000 or more come out in exponent form, for example
     * "INR 1.0E7".
     */
    private String getAmount(String amount) {
        return new StringBuffer().append("INR").append(" ").append(amount).toString();
    }

}
