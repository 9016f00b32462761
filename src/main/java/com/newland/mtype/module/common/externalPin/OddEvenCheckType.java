package com.newland.mtype.module.common.externalPin;

/**
 * Serial parity. The device codes are not in the code: each is sent as its ordinal.
 */
public enum OddEvenCheckType {
	NO_CHECK, ODD, EVEN
}
