/*
 * Stop bit counts of the scanner's serial line, with no one-and-a-half option unlike
 * pin.StopBitType.
 */
package com.newland.mtype.module.common.externalScan;

/**
 * Stop bits of the scanner's serial line.
 */
public enum StopBitType {
	STOP_BIT_ONE, STOP_BIT_TWO
}
