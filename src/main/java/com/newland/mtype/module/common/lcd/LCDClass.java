/*
 * Immutable description of the screen: its pixel width and height and whether it is monochrome or
 * colour.
 */
package com.newland.mtype.module.common.lcd;

/**
 * Size and kind of the device's screen.
 */
public class LCDClass {

	private final int width;

	private final int height;

	private final ScreenType screenType;

	/**
	 * Nothing is checked here, so zero or negative sizes and a null ScreenType are kept as given.
	 */
	public LCDClass(int width, int height, ScreenType screenType) {
		this.width = width;
		this.height = height;
		this.screenType = screenType;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public ScreenType getScreenType() {
		return screenType;
	}
}
