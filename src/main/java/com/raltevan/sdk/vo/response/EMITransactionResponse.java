/*
 * Adds nothing to Response; when reading, properties with no matching field are skipped.
 */
package com.raltevan.sdk.vo.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer of the EMI transaction service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMITransactionResponse extends Response {

	public static final long serialVersionUID = 1L;
}
