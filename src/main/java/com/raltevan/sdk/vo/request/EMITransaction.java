/*
 * Wraps an EMI with a request type and a transaction reference. With no Jackson annotations, null
 * fields are written as null and requestType always appears, as 0 when unset.
 */
package com.raltevan.sdk.vo.request;

import java.io.Serializable;

/**
 * Request data sent to the payment server as JSON.
 */
public class EMITransaction implements Serializable {

	public static final long serialVersionUID = 1L;

	public int requestType;
	public String transactionRefNo;
	/**
	 * EMI declares no properties, so a set value is written as {}.
	 */
	public EMI emi;

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public String getTransactionRefNo() {
		return transactionRefNo;
	}

	public void setTransactionRefNo(String transactionRefNo) {
		this.transactionRefNo = transactionRefNo;
	}

	public EMI getEmi() {
		return emi;
	}

	public void setEmi(EMI emi) {
		this.emi = emi;
	}
}
