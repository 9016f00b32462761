/*
 * Carries only an acquirer id, which is always written to the JSON, as 0 when never set.
 */
package com.raltevan.sdk.vo;

/**
 * Value object sent to the payment server as JSON.
 */
public class AcquirerEmiDetailsVO extends BaseVO {

	public static final long serialVersionUID = 1L;

	public long acquirerId;

	public long getAcquirerId() {
		return acquirerId;
	}

	public void setAcquirerId(long acquirerId) {
		this.acquirerId = acquirerId;
	}
}
