/*
 * Boolean field codec: serializes to one byte and reads one byte back.
 */
package com.newland.me.codec;

import com.newland.mtypex.serializer.Serializer;

/**
 * One byte: 01 for true, 00 for false.
 */
public class BooleanCodec implements Serializer {

	@Override
	public byte[] serialize(Object obj) throws Exception {
		// The cast unboxes obj, so a null value throws NullPointerException.
		return new byte[] { (byte) (((Boolean) obj) ? 0x01 : 0x00) };
	}

	@Override
	public Object deserialize(byte[] data, int offset, int len) throws Exception {
		// Any non-zero byte reads as true; len is not used.
		return data[offset] != 0x00;
	}
}
