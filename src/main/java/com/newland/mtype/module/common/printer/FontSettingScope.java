/*
 * Passed to setFontType, and WIDTH_AND_HEIGHT goes out as 2.
 */
package com.newland.mtype.module.common.printer;

/**
 * Scope of a font setting. Each is sent as its ordinal (their EnumSerializer tables are empty).
 */
public enum FontSettingScope {
	WIDTH, HEIGHT, WIDTH_AND_HEIGHT
}
