/*
 * Immutable result of calcMac: the MAC bytes and a check value, both kept as the arrays given.
 */
package com.newland.mtype.module.common.pin;

/**
 * A computed MAC and the check value of the key used.
 */
public class MacResult {

	private final byte[] mac;

	private final byte[] checkValue;

	public MacResult(byte[] mac, byte[] checkValue) {
		this.mac = mac;
		this.checkValue = checkValue;
	}

	public byte[] getMac() {
		return mac;
	}

	public byte[] getCheckValue() {
		return checkValue;
	}
}
