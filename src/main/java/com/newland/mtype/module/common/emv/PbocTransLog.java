package com.newland.mtype.module.common.emv;

/**
 * One record of the card's transaction log, with its format where known.
 */
public class PbocTransLog {

	private final byte[] data;

	private final PbocTransFormat format;

	public PbocTransLog(byte[] data) {
		this(data, null);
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
