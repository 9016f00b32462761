package com.raltevan.sdk.miura.errorHandling;

/**
 * Raised when TLV data ends inside a tag, a length or a value.
 */
public class TLVParseException extends Exception {

	public static final long serialVersionUID = 1L;

	public TLVParseException(String message) {
		super(message);
	}
}
