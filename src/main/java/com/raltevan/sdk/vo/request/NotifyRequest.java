package com.raltevan.sdk.vo.request;

import java.io.Serializable;

/**
 * Request data sent to the payment server as JSON.
 */
public class NotifyRequest implements Serializable {

	public static final long serialVersionUID = 1L;
}
