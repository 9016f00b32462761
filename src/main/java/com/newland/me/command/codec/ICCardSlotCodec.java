/*
 * Enum codec for IC card slots: the serializer gets the ICCardSlot class with an empty code table.
 */
package com.newland.me.command.codec;

import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * One byte: each constant goes as its ordinal (see ICCardSlot).
 */
public class ICCardSlotCodec extends EnumSerializer {

	public ICCardSlotCodec() {
		super(ICCardSlot.class, new byte[][] {});
	}
}
