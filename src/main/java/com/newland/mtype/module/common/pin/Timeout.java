/*
 * Immutable whole-second limit, with zero or negative values stored unchecked.
 */
package com.newland.mtype.module.common.pin;

/**
 * A time limit in seconds, as a PIN step takes it.
 */
public class Timeout {

	private final int seconds;

	public Timeout(int seconds) {
		this.seconds = seconds;
	}

	public int getSeconds() {
		return seconds;
	}
}
