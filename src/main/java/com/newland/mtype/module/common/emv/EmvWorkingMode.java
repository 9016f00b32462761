/*
 * Codes are the ordinals, so reordering the constants changes every code.
 */
package com.newland.mtype.module.common.emv;

/**
 * EMV working modes, codes 0-2 in this order.
 */
public enum EmvWorkingMode {
	GENERAL, LAKALA, EXTENDED
}
