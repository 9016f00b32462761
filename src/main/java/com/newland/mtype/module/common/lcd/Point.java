/*
 * Immutable pixel position, with x and y stored as given, negatives included.
 */
package com.newland.mtype.module.common.lcd;

/**
 * A screen position in pixels.
 */
public class Point {

	private final int x;

	private final int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
