/*
 * Immutable RSA public key held by the device under an index.
 */
package com.newland.mtype.module.common.pin;

/**
 * An RSA public key held by the device: its index, length, modulus and exponent.
 */
public class PublicKey {

	private final int index;

	/**
	 * The length is kept as a String, not a number, exactly as given.
	 */
	private final String length;

	/**
	 * Holds the modulus bytes.
	 */
	private final byte[] module;

	private final byte[] exponent;

	public PublicKey(int index, String length, byte[] module, byte[] exponent) {
		this.index = index;
		this.length = length;
		this.module = module;
		this.exponent = exponent;
	}

	public int getIndex() {
		return index;
	}

	public String getLength() {
		return length;
	}

	public byte[] getModule() {
		return module;
	}

	public byte[] getExponent() {
		return exponent;
	}
}
