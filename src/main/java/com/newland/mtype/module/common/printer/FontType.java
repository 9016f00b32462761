package com.newland.mtype.module.common.printer;

/**
 * Font sizes. The device codes are not in the code (the tables are empty): each is sent as its ordinal.
 */
public enum FontType {
	NORMAL, DOUBLE
}
