/*
 * Unchecked error raised when a device step runs past its time limit.
 */
package com.newland.mtype;

/**
 * A device step that did not finish in time.
 */
public class ProcessTimeoutException extends RuntimeException {

	public ProcessTimeoutException(String message) {
		super(message);
	}
}
