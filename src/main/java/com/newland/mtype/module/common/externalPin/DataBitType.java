/*
 * Sent as ordinal: DATA_BIT_5 is 0 and DATA_BIT_8 is 3.
 */
package com.newland.mtype.module.common.externalPin;

/**
 * Serial data bits. Each is sent as its ordinal.
 */
public enum DataBitType {
	DATA_BIT_5, DATA_BIT_6, DATA_BIT_7, DATA_BIT_8
}
