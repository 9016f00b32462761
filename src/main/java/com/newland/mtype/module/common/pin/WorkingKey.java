/*
 * Names the working key for PIN, MAC and encryption calls. Built with only an index, wk is null
 * and isUsingOutWK is false, while passing key bytes makes it true.
 */
package com.newland.mtype.module.common.pin;

/**
 * A working key: the index of one loaded on the device, or the key itself (encrypted) sent along.
 */
public class WorkingKey {

	private final int index;

	private final byte[] wk;

	public WorkingKey(int index) {
		this(index, null);
	}

	public WorkingKey(int index, byte[] wk) {
		this.index = index;
		this.wk = wk;
	}

	public int getIndex() {
		return index;
	}

	public byte[] getWk() {
		return wk;
	}

	public boolean isUsingOutWK() {
		return wk != null;
	}
}
