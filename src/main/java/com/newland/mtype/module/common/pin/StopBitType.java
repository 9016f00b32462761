/*
 * Sent by ordinal, so STOP_BIT_ONE goes out as 0, STOP_BIT_ONE_POINT_FIVE as 1 and STOP_BIT_TWO as
 * 2.
 */
package com.newland.mtype.module.common.pin;

/**
 * Serial stop bits. Each is sent as its ordinal.
 */
public enum StopBitType {
	STOP_BIT_ONE, STOP_BIT_ONE_POINT_FIVE, STOP_BIT_TWO
}
