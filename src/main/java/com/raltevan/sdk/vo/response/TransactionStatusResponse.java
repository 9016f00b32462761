/*
 * Declares no fields beyond Response's code and message; Jackson ignores the other keys of the
 * answer.
 */
package com.raltevan.sdk.vo.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer of the transaction status and report services.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransactionStatusResponse extends Response {

	public static final long serialVersionUID = 1L;
}
