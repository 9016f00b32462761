/*
 * Contract for printing a payment receipt on a Newland Printer. Its methods are named for receipt
 * sections (logo, name and address, general info, amount, declaration, PIN verification) and for
 * receipt kinds (EMI, sale, digital payment, pre-auth closure). Each method takes the receipt data
 * as a plain Object and may throw any Exception.
 */
package com.raltevan.sdk.interfaces;

import com.newland.mtype.module.common.printer.Printer;

public interface PaymentReceipt {

    void logoSection(Printer paramPrinter, Object paramObject) throws Exception;

    void nameAndAddressSection(Printer paramPrinter, Object paramObject, String paramString) throws Exception;

    void generalInfoSection(Printer paramPrinter, Object paramObject, String paramString) throws Exception;

    void amountSection(Printer paramPrinter, Object paramObject, String paramString) throws Exception;

    void declarationSection(Printer paramPrinter, Object paramObject, String paramString, boolean paramBoolean) throws Exception;

    void pinVerificationSection(Printer paramPrinter, Object paramObject, String paramString) throws Exception;

    void emiReceipt(Printer paramPrinter, Object paramObject, String paramString)throws Exception;

    void saleReceipt(Printer paramPrinter, Object paramObject, String paramString)throws Exception;

    void digitalPaymentReceipt(Printer paramPrinter, Object paramObject, String paramString)throws Exception;

    void preAuthCloserReceipt(Printer paramPrinter, Object paramObject, String paramString)throws Exception;
}
