/*
 * Mutable holder of the key coordinate bytes that are handed to loadRandomKeyboard.
 */
package com.newland.mtype.module.common.pin;

/**
 * The key layout of a random PIN keyboard: the screen coordinates of its keys.
 */
public class KeyboardRandom {

	private byte[] coordinate;

	public KeyboardRandom(byte[] coordinate) {
		this.coordinate = coordinate;
	}

	public byte[] getCoordinate() {
		return coordinate;
	}

	/**
	 * Replaces the array reference, and the old array is left as it was.
	 */
	public void setCoordinate(byte[] coordinate) {
		this.coordinate = coordinate;
	}
}
