package com.newland.mtype.module.common.printer;

/**
 * Scope of a font setting. The device codes are not in the code (the tables are empty): each is sent as its ordinal.
 */
public enum FontSettingScope {
	WIDTH, HEIGHT, WIDTH_AND_HEIGHT
}
