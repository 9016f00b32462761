/*
 * Adds nothing to the code and message inherited from Response; Jackson drops any other JSON
 * fields of the answer.
 */
package com.raltevan.sdk.vo.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer of the SMS and e-mail service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotifyResponse extends Response {

	public static final long serialVersionUID = 1L;
}
