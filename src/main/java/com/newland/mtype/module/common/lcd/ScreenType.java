/*
 * Two screen kinds, and LCDClass holds one of them to say which the screen is.
 */
package com.newland.mtype.module.common.lcd;

/**
 * Screen kinds, 00 and 01.
 */
public enum ScreenType {
	MONOCHROME, COLOR
}
