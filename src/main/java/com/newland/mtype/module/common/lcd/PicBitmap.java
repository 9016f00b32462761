/*
 * Immutable description of a picture drawn at a start point with a given width and height. It
 * carries either an Android Bitmap or a byte buffer already in device form, and nothing here
 * decides which one a reader uses.
 */
package com.newland.mtype.module.common.lcd;

import android.graphics.Bitmap;

/**
 * A picture to draw: a bitmap, or a buffer already in the device's form.
 */
public class PicBitmap {

	private final Point startPoint;

	private final int width;

	private final int height;

	private final Bitmap bitmap;

	private final byte[] buffer;

	/**
	 * Both bitmap and buffer may be passed, and each is stored as the same reference it was given.
	 */
	public PicBitmap(Point startPoint, int width, int height, Bitmap bitmap, byte[] buffer) {
		this.startPoint = startPoint;
		this.width = width;
		this.height = height;
		this.bitmap = bitmap;
		this.buffer = buffer;
	}

	public Point getStartPoint() {
		return startPoint;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public byte[] getBuffer() {
		return buffer;
	}
}
