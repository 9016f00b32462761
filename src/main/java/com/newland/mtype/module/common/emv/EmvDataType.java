/*
 * Each constant's code is its ordinal plus one, so TRANSFER_DATA is 1 and CARD_DATA is 2.
 */
package com.newland.mtype.module.common.emv;

/**
 * EMV data kinds, codes 1 and 2 in this order.
 */
public enum EmvDataType {
	TRANSFER_DATA, CARD_DATA
}
