/*
 * Checked exception for a failed payment server call; callers in this code forward its message to
 * the app's handler as -1.
 */
package com.raltevan.sdk.exception;

/**
 * Raised when a call to the payment server fails; the message is the error code or the server's text.
 */
public class ServiceCallException extends Exception {

	public static final long serialVersionUID = 1L;

	public ServiceCallException(String message) {
		super(message);
	}
}
