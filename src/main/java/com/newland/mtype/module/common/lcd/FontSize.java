/*
 * Immutable record of the screen font's cell sizes in pixels. Chinese characters and other
 * characters are kept as separate pairs, because each has its own width and height.
 */
package com.newland.mtype.module.common.lcd;

/**
 * Character cell sizes of the screen font, in pixels.
 */
public class FontSize {

	private final int chineseCharWidth;

	private final int chineseCharHeight;

	private final int charWidth;

	private final int charHeight;

	/**
	 * The arguments go Chinese width, Chinese height, then the other width and height, and
	 * swapping the pairs still compiles but mixes them up.
	 */
	public FontSize(int chineseCharWidth, int chineseCharHeight, int charWidth, int charHeight) {
		this.chineseCharWidth = chineseCharWidth;
		this.chineseCharHeight = chineseCharHeight;
		this.charWidth = charWidth;
		this.charHeight = charHeight;
	}

	public int getChineseCharWidth() {
		return chineseCharWidth;
	}

	public int getChineseCharHeight() {
		return chineseCharHeight;
	}

	public int getCharWidth() {
		return charWidth;
	}

	public int getCharHeight() {
		return charHeight;
	}
}
