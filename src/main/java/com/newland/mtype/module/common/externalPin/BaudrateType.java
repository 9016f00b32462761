package com.newland.mtype.module.common.externalPin;

/**
 * Serial speeds, codes 00-08 and 0A in this order.
 */
public enum BaudrateType {
	BPS_1200, BPS_2400, BPS_4800, BPS_9600, BPS_14400, BPS_19200, BPS_38400, BPS_57600, BPS_115200, BPS_230400
}
