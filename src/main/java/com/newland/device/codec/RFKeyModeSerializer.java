/*
 * Binds RFKeyMode to a table of four one-byte codes, leaving encoding and decoding to
 * EnumSerializer.
 */
package com.newland.device.codec;

import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtypex.serializer.EnumSerializer;

public class RFKeyModeSerializer extends EnumSerializer {

	public RFKeyModeSerializer() {
		super(RFKeyMode.class, new byte[][] { { (byte) 0x60 }, { (byte) 0x00 },
				{ (byte) 0x61 }, { (byte) 0x01 } });
	}

}
