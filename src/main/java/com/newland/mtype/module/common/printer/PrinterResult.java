/*
 * The codes are not in numeric order, so each result keeps its place; for example, MAC_ERROR pairs
 * with "41".
 */
package com.newland.mtype.module.common.printer;

/**
 * Print results, "00" "01" "02" "04" "08" "40" "80" "41" "42" "43" "35" in this order.
 */
public enum PrinterResult {
	SUCCESS, PRINTER_BUSY, OUT_OF_PAPER, FORMAT_ERROR, DEVICE_FAULT, OVERHEAT, VOLTAGE_ERROR, MAC_ERROR, KEY_ERROR, DATA_ERROR, GENERAL_ERROR
}
