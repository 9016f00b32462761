/*
 * Sent by ordinal, so CPUCARD goes out as 0, AT24CXX as 1 and SLE44XX as 2.
 */
package com.newland.mtype.module.common.iccard;

/**
 * IC card kinds. Each kind is sent as its ordinal (ICCardTypeCodec).
 */
public enum ICCardType {
	CPUCARD, AT24CXX, SLE44XX
}
