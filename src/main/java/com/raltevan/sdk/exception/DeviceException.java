/*
 * Checked exception whose message carries the device's error code; it adds no fields of its own.
 */
package com.raltevan.sdk.exception;

/**
 * Raised when work on the device side fails; the message is the error code.
 */
public class DeviceException extends Exception {

	public static final long serialVersionUID = 1L;

	public DeviceException(String message) {
		super(message);
	}
}
