/*
 * Jackson bean sent to the payment host. Unknown JSON properties are ignored on reading, and null
 * fields are left out on writing.
 */
package com.raltevan.sdk.miura.request;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Card data for the payment host.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class HostRequest implements Serializable {

	public static final long serialVersionUID = 1L;

	/**
	 * Kept as a string, not a boolean. It is omitted from the JSON entirely while it is null.
	 */
	public String isFallbackTransaction;

	public String getIsFallbackTransaction() {
		return isFallbackTransaction;
	}

	public void setIsFallbackTransaction(String isFallbackTransaction) {
		this.isFallbackTransaction = isFallbackTransaction;
	}
}
