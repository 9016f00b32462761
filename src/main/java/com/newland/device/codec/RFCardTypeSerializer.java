/*
 * Binds RFCardType to a table of three one-byte codes, leaving encoding and decoding to
 * EnumSerializer.
 */
package com.newland.device.codec;

import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.serializer.EnumSerializer;

public class RFCardTypeSerializer extends EnumSerializer {

	public RFCardTypeSerializer() {
		super(RFCardType.class, new byte[][] { { (byte) 0x0a },
				{ (byte) 0x0b }, { (byte) 0x0c } });
	}

}
