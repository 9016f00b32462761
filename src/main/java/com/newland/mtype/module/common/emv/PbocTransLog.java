/*
 * Holds one log record as bytes, together with its format when the format is known; otherwise the
 * format is null.
 */
package com.newland.mtype.module.common.emv;

/**
 * One record of the card's transaction log, with its format where known.
 */
public class PbocTransLog {

	private final byte[] data;

	private final PbocTransFormat format;

	/**
	 * Leaves the format null, so callers must check getFormat before using it.
	 */
	public PbocTransLog(byte[] data) {
		this(data, null);
	}

	/**
	 * The first length bytes of the data are the record.
	 */
	public PbocTransLog(byte[] data, int length) {
		this(java.util.Arrays.copyOf(data, length), null);
	}

	public PbocTransLog(byte[] data, PbocTransFormat format) {
		this.data = data;
		this.format = format;
	}

	public byte[] getData() {
		return data;
	}

	public PbocTransFormat getFormat() {
		return format;
	}
}
