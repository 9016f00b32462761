/*
 * Holds one line of a per-type breakdown, a txnType with its txnCount and txnAmount, nested in
 * TransactionDetailsVO.txnSummaryVOList; Jackson binds it through the public accessors and skips
 * unknown JSON keys.
 */
package com.raltevan.sdk.vo.response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TxnSummaryVO implements Serializable {

	public static final long serialVersionUID = -1432880241314252607L;
	public double  txnAmount;
	public long  txnCount;
	public String  txnType;
	
	public double getTxnAmount() {
		return txnAmount;
	}
	public long getTxnCount() {
		return txnCount;
	}
	public String getTxnType() {
		return txnType;
	}
	public void setTxnAmount(double txnAmount) {
		this.txnAmount = txnAmount;
	}
	public void setTxnCount(long txnCount) {
		this.txnCount = txnCount;
	}
	public void setTxnType(String txnType) {
		this.txnType = txnType;
	}
	
	
}
