package com.newland.mtype.module.common.iccard;

/**
 * IC card kinds. The device codes are not in the code: each kind is sent as its ordinal (ICCardTypeCodec).
 */
public enum ICCardType {
	CPUCARD, AT24CXX, SLE44XX
}
