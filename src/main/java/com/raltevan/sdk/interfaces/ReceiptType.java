/*
 * String keys naming the two report kinds, transaction report and transaction summary.
 */
package com.raltevan.sdk.interfaces;

public interface ReceiptType {

    String TRANSACTION_REPORT = "TransactionReport";

    String TRANSACTION_SUMMARY = "TransactionSummary";

}
