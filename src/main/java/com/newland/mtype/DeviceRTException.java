/*
 * Unchecked device error that carries the numeric code the failure was reported with.
 */
package com.newland.mtype;

/**
 * A device error with its numeric code.
 */
public class DeviceRTException extends RuntimeException {

	/**
	 * The code is fixed when the exception is built and is kept beside the message and the
	 * optional cause.
	 */
	private final int code;

	public DeviceRTException(int code, String message) {
		super(message);
		this.code = code;
	}

	public DeviceRTException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
