/*
 * Wraps the raw log record format that a card returns, stored without copying.
 */
package com.newland.mtype.module.common.emv;

/**
 * The record format of the card's transaction log, as the card gives it.
 */
public class EcTransFormat {

	private final byte[] format;

	public EcTransFormat(byte[] format) {
		this.format = format;
	}

	public byte[] getFormat() {
		return format;
	}
}
