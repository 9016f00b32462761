/*
 * One raw log record paired with the format that describes its layout.
 */
package com.newland.mtype.module.common.emv;

/**
 * One record of the card's electronic cash log, read with its format.
 */
public class EcTransLog {

	private final byte[] data;

	/**
	 * The same EcTransFormat instance may be shared by every record read in one pass.
	 */
	private final EcTransFormat format;

	public EcTransLog(byte[] data, EcTransFormat format) {
		this.data = data;
		this.format = format;
	}

	public byte[] getData() {
		return data;
	}

	public EcTransFormat getFormat() {
		return format;
	}
}
