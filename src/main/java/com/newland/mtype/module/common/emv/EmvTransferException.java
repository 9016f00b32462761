/*
 * Unchecked exception for a failed EMV exchange; the second constructor keeps the underlying
 * cause.
 */
package com.newland.mtype.module.common.emv;

/**
 * A failed EMV exchange.
 */
public class EmvTransferException extends RuntimeException {

	public EmvTransferException(String message) {
		super(message);
	}

	public EmvTransferException(String message, Throwable cause) {
		super(message, cause);
	}
}
