/*
 * Holds the responseCode and responseMessage that every answer from the payment server carries;
 * subclasses add their own fields, and ignoreUnknown lets Jackson read answers with more keys than
 * the class declares.
 */
package com.raltevan.sdk.vo.response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Common part of the payment server's answers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Response implements Serializable {

	public static final long serialVersionUID = 1L;

	/**
	 * Kept as the server's text, not as a number; null when the JSON lacks it.
	 */
	public String responseCode;
	public String responseMessage;

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}
}
