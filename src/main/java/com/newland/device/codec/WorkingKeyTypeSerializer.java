/*
 * Binds WorkingKeyType to a table of six one-byte codes, whose values are not contiguous, leaving
 * encoding and decoding to EnumSerializer.
 */
package com.newland.device.codec;

import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.serializer.EnumSerializer;

public class WorkingKeyTypeSerializer extends EnumSerializer {

	public WorkingKeyTypeSerializer() {
		super(WorkingKeyType.class, new byte[][] { { (byte) 0x01 },
				{ (byte) 0x02 }, { (byte) 0x03 }, { (byte) 0x11 },
				{ (byte) 0x12 }, { (byte) 0x13 } });
	}

}
