/*
 * Adds the chip answer to Response: a reference number, a status string and ICC data. Properties
 * with no matching field are skipped when reading.
 */
package com.raltevan.sdk.vo.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer of a chip transaction.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ICCTransactionResponse extends Response {

	public static final long serialVersionUID = 1L;

	public String referenceNumber;
	public String transactionStatus;
	/**
	 * Jackson reads this from a Base64 JSON string, and the getter hands back this same array.
	 */
	public byte[] iccdata;

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public String getTransactionStatus() {
		return transactionStatus;
	}

	public void setTransactionStatus(String transactionStatus) {
		this.transactionStatus = transactionStatus;
	}

	public byte[] getIccdata() {
		return iccdata;
	}

	public void setIccdata(byte[] iccdata) {
		this.iccdata = iccdata;
	}
}
