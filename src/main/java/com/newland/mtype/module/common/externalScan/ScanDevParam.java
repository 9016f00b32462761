/*
 * Names the scanner values a caller can refer to, one constant for each value.
 */
package com.newland.mtype.module.common.externalScan;

/**
 * Scanner parameters.
 */
public enum ScanDevParam {
	APP, BOOT, CSN, MASTER, PID, PN, SN, VID
}
