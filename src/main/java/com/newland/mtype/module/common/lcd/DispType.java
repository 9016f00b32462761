/*
 * Two display modes, and NORMAL comes first, so its ordinal is 0.
 */
package com.newland.mtype.module.common.lcd;

/**
 * Display modes, 00 and 01.
 */
public enum DispType {
	NORMAL, REVERSE
}
