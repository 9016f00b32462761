/*
 * Immutable encryption output. The ksn field is typed Object, so readers cast it to whatever type
 * the producer stored.
 */
package com.newland.mtype.module.common.pin;

/**
 * Encrypted data and the KSN of the key used (DUKPT), if any.
 */
public class EncryptResult {

	private final byte[] data;

	private final Object ksn;

	public EncryptResult(byte[] data, Object ksn) {
		this.data = data;
		this.ksn = ksn;
	}

	public byte[] getData() {
		return data;
	}

	public Object getKsn() {
		return ksn;
	}
}
