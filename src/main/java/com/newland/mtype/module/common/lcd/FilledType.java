/*
 * Note the order: FILLED is listed first, yet its code is 01.
 */
package com.newland.mtype.module.common.lcd;

/**
 * Rectangle fill, codes 01 and 00 in this order.
 */
public enum FilledType {
	FILLED, NOT_FILLED
}
