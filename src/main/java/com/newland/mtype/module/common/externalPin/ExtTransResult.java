/*
 * Holds the status as a plain Object and the reply bytes exactly as passed, with no copy or check.
 */
package com.newland.mtype.module.common.externalPin;

/**
 * The answer of a transparent exchange with an external PIN pad: its status and data.
 */
public class ExtTransResult {

	private final Object status;

	private final byte[] data;

	public ExtTransResult(Object status, byte[] data) {
		this.status = status;
		this.data = data;
	}

	public Object getStatus() {
		return status;
	}

	public byte[] getData() {
		return data;
	}
}
