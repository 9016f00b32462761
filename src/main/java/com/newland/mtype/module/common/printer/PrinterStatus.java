/*
 * Sent by ordinal, so OUT_OF_PAPER goes out as 1 and FAULT as 4.
 */
package com.newland.mtype.module.common.printer;

/**
 * Printer states. Each is sent as its ordinal (their EnumSerializer tables are empty), so NORMAL is 00.
 */
public enum PrinterStatus {
	NORMAL, OUT_OF_PAPER, HEAT_LIMITED, BUSY, FAULT
}
