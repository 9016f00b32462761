/*
 * Whether the screen flushes by itself or only when asked.
 */
package com.newland.mtype.module.common.lcd;

/**
 * Screen flush modes, 00 and 01.
 */
public enum FlushType {
	AUTO, MANUAL
}
