package com.newland.mtype.module.common.printer;

/**
 * Printer states. The device codes are not in the code (the tables are empty): each is sent as its ordinal, so NORMAL is 00.
 */
public enum PrinterStatus {
	NORMAL, OUT_OF_PAPER, HEAT_LIMITED, BUSY, FAULT
}
