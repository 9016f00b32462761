/*
 * Key A and key B each appear twice, with different codes.
 */
package com.newland.mtype.module.common.rfcard;

/**
 * Mifare key modes, codes 60 00 61 01 in this order.
 */
public enum RFKeyMode {
	KEYA_0X60, KEYA_0X00, KEYB_0X61, KEYB_0X01
}
