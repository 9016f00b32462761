/*
 * Pairs a card BIN string with an acquirer id. With no Jackson annotations, a null bin is written
 * as null and acquirerId is written as 0 when unset.
 */
package com.raltevan.sdk.vo.request;

import java.io.Serializable;

/**
 * Request data sent to the payment server as JSON.
 */
public class AcquirerBin implements Serializable {

	public static final long serialVersionUID = 1L;

	public String bin;
	public long acquirerId;

	public String getBin() {
		return bin;
	}

	public void setBin(String bin) {
		this.bin = bin;
	}

	public long getAcquirerId() {
		return acquirerId;
	}

	public void setAcquirerId(long acquirerId) {
		this.acquirerId = acquirerId;
	}
}
