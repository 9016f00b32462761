/*
 * Three card slots come before three SAM slots, and since each is sent by ordinal, IC1 goes out as
 * 0 and SAM3 as 5.
 */
package com.newland.mtype.module.common.iccard;

/**
 * IC card slots. Each slot is sent as its ordinal (ICCardSlotCodec).
 */
public enum ICCardSlot {
	IC1, IC2, IC3, SAM1, SAM2, SAM3
}
