/*
 * The code equals the ordinal, except that BPS115200 is 0A rather than 09.
 */
package com.newland.mtype.module.common.externalPin;

/**
 * Serial speeds, codes 00-08 and 0A in this order.
 */
public enum BaudrateType {
	BPS300, BPS1200, BPS2400, BPS4800, BPS7200, BPS9600, BPS19200, BPS38400, BPS57600, BPS115200
}
