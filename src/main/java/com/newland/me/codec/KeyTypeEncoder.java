/*
 * Enum codec for key management type. The table row at position i is the code for the constant at
 * ordinal i, and encode offers a typed call to serialize.
 */
package com.newland.me.codec;

import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * Key management type in one byte, 00 to 02 in the order of {@link KeyManageType} (the table the
 * PIN commands of the same protocol give).
 */
public class KeyTypeEncoder extends EnumSerializer {

	public KeyTypeEncoder() {
		// Three rows, so KeyManageType must keep three constants in this order.
		super(KeyManageType.class, new byte[][] { { 0x00 }, { 0x01 }, { 0x02 } });
	}

	/**
	 * Same bytes as serialize, restricted to KeyManageType.
	 */
	public byte[] encode(KeyManageType type) throws Exception {
		return serialize(type);
	}
}
