/*
 * Immutable wrapper for one colour value, carried by drawing objects such as PicLine and
 * PicRectangle.
 */
package com.newland.mtype.module.common.lcd;

/**
 * A screen colour as the device takes it: 16-bit RGB565.
 */
public class Color {

	private final int value;

	public Color(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
