/*
 * Shared constants for receipt and report printing: field labels, headings, transaction-type
 * names, line widths, print-job type codes and the GBK charset name. As interface fields they are
 * implicitly public static final. Implementing classes such as PrintSummary therefore use them
 * unqualified, as with device_srl_no, txn_type and GBK.
 */
package com.raltevan.sdk.interfaces;

public interface ReceiptConst {
    String MID = "MID:";

    String TID = "TID:";

    String DATE = "DATE:";

    String TIME = "TIME:";

    String AUTH_CODE = "AUTH CODE:";

    String INVOICE = "INVOICE:";

    String RRN = "RRN:";

    /**
     * Mask string of twelve X characters.
     */
    String MASKED_PAN = "XXXXXXXXXXXX";

    String TENURE = "TENURE:";

    String CARD = "CARD:";

    String AID = "AID:";

    String TC = "TC:";

    String TSI = "TSI:";

    String TVR = "TVR:";

    String BASE_AMOUNT = "BASE AMT:";

    String INTEREST_RATE = "INTEREST RATE:";

    String MONTHLY_STATEMENT = "MONTHLY INSTALLMENT:";

    String TRANSACTION_NO = "TRANSACTION NO:";

    String TOTAL_AMOUNT_WITH_INTEREST = "TOTAL AMT(WITH INT):";

    String CARD_ISSUER_AGREEMENT = "CARD ISSUER AGREEMENT";

    String BANK = "BANK:";

    String EMI_DETAILS = "EMI DETAILS";

    String I_AGREE_TO_PAY_AS_PER = "I AGREE TO PAY AS PER";

    String CHIP = "CHIP";

    String SIGNATURE_NOT_REQUIRED = "SIGNATURE NOT REQUIRED";

    String SIGNATURE_REQUIRED = "SIGNATURE REQUIRED";

    String PIN_VERIFIED_OK = "PIN VERIFIED OK";

    String CD = "DC";

    String CC = "CC";

    String POWERED_BY_PAYSWIFF = "Powered by Acmepay";

    /**
     * Charset name passed to String.getBytes when print scripts are encoded; getBytes throws
     * UnsupportedEncodingException if the platform lacks it, and PrintSummary rethrows that.
     */
    String GBK = "GBK";

    /**
     * Receipt widths; PrintSummary passes the literal 42, the value of PRINT_RECEIPT_MIDDIEM_SIZE,
     * as the width to PrinterUtils.getfinalString.
     */
    int PRINT_RECEIPT_DEFAULT_SIZE = 32;

    int PRINT_RECEIPT_MIDDIEM_SIZE = 42;

    int PRINT_RECEIPT_SMALL_SIZE = 48;

    String PRINTED_IMAGE_SUCCESSFULLY = "Printed image successfully!";

    String MERCHANT_COPY = "*****MERCHANT COPY*****";

    String CUSTOMER_COPY = "*****CUSTOMER COPY*****";

    String PAYMENTMETHOD = "PAYMENT METHOD: ";

    String PAYMENTMODE = "PAYMENT MODE: ";

    /**
     * Prefix of the IllegalStateException message OpenPrinter throws for an unknown print-job
     * type, giving for example "Unexpected value: 7".
     */
    String UNEXPECTE_VALUE = "Unexpected value: ";

    String SWIPE = "SWIPE";

    String QR = "QR";

    /**
     * Print-job type codes that OpenPrinter.run switches on to pick the receipt, report or summary
     * printer and to cast the receipt object; any other value fails with UNEXPECTE_VALUE.
     */
    int txn_receipt_print = 0;

    int txn_report_print = 1;

    int txn_summary_print = 2;

    String phpay_txn_details = "PHONEPE-QR Txn Details on";

    String upi_txn_details = "UPI-QR Txn Details on";

    String sale_txn_details = "Sale Txn Details on";

    String void_txn_details = "Void Txn Details on";

    String credit_POS_details = "Credit-POS Txn Details on";

    String debit_QR_details = "Debit-QR Txn Details on";

    String netbanking_PG_details = "Netbanking-PG Txn Details on";

    String wallet_PG_details = "Wallet-PG Txn Details on";

    String wallet_POS_details = "Wallet-POS Txn Details on";

    String debit_POS_details = "Debit-POS Txn Details on";

    String uPI_PG_details = "UPI-PG Txn Details on";

    /**
     * Headings for reports; PrintSummary writes the same text as txn_summary literally in its
     * script.
     */
    String reports = "Transaction Report";

    String txn_summary = "Transaction Summary";

    String device_srl_no = "Device Srl No:";

    String txn_type = "Txn Type";

    String txn_count = "Txn Count";

    String amount = "Amount";

    String amt = "AMT:";

    String total_void = "Total Void(S)";

    String total_sale = "Total Sales";

    String new_total = "Net Total";

    String data_check = "Unable to get transaction details";

    String txn_id = "TRANSACTION ID:";

    String rrn = "RRN";

    String receipt_dt = "Rcpt Dt:";

    String end_report = "End of the report";

    String end_od_report = "End of the report";

    String no_sales = "No sales today";

    String Version = "Version ";

    String Wallet_Pos = "Wallet-POS";

    String upi_Pg = "UPI-PG";

    String wallet_Pg = "Wallet-PG";

    String upi_qr = "UPI-QR";

    String phonepe_qr = "PHONEPE-QR";

    String credit_Pos = "Credit-POS";

    String debit_QR = "Debit-QR";

    String dedit_Pos = "dedit_Pos";

    String netbankingPg = "Netbanking-PG";

    String summary = "Summary";

    String card_type = "Card Type";

    String pre_auth = "PreAuth";

    String PreAuth_Details = "PREAUTH TXN DETAILS";

    String pre_auth_closure = "PreAuthCompletion";

    String PreAuth_closer = "PREAUTH CLOSURE";

    String PreAuth_closer_details = "PREAUTH CLOSURE TXN DETAILS ";

    String small = "sn";

    String large = "l";

    String normal = "n";

}
