/*
 * Sent as ordinal: NO_CHECK 0, ODD 1, EVEN 2.
 */
package com.newland.mtype.module.common.externalPin;

/**
 * Serial parity. Each is sent as its ordinal.
 */
public enum OddEvenCheckType {
	NO_CHECK, ODD, EVEN
}
