/*
 * Enum codec for IC card types: the serializer gets the ICCardType class with an empty code table.
 */
package com.newland.me.command.codec;

import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * One byte: each constant goes as its ordinal (see ICCardType).
 */
public class ICCardTypeCodec extends EnumSerializer {

	public ICCardTypeCodec() {
		super(ICCardType.class, new byte[][] {});
	}
}
