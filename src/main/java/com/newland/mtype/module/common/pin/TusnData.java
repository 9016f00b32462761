/*
 * Immutable result of getTusnData: the type, the serial number and its MAC, all as strings.
 */
package com.newland.mtype.module.common.pin;

/**
 * The terminal's unique serial number data: type, serial and its MAC.
 */
public class TusnData {

	private final String type;

	private final String tusn;

	private final String mac;

	public TusnData(String type, String tusn, String mac) {
		this.type = type;
		this.tusn = tusn;
		this.mac = mac;
	}

	public String getType() {
		return type;
	}

	public String getTusn() {
		return tusn;
	}

	public String getMac() {
		return mac;
	}
}
