/*
 * Checked exception for a card reader step that failed; the message is the only data it carries.
 */
package com.raltevan.sdk.exception;

/**
 * Raised when the card reader cannot complete a step of a transaction.
 */
public class MiuraException extends Exception {

	public static final long serialVersionUID = 1L;

	public MiuraException(String message) {
		super(message);
	}
}
