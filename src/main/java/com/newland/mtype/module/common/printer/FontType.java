/*
 * Sent by ordinal, so NORMAL goes out as 0 and DOUBLE as 1.
 */
package com.newland.mtype.module.common.printer;

/**
 * Font sizes. Each is sent as its ordinal (their EnumSerializer tables are empty).
 */
public enum FontType {
	NORMAL, DOUBLE
}
