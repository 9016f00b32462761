/*
 * Unchecked error, thrown when a call to the device could not be made at all.
 */
package com.newland.mtype;

/**
 * A device call that could not be made.
 */
public class DeviceInvokeException extends RuntimeException {

	public DeviceInvokeException(String message) {
		super(message);
	}
}
