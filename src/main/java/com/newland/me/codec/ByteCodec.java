/*
 * Single-byte codec that takes any Number and returns a Byte.
 */
package com.newland.me.codec;

import com.newland.mtypex.serializer.Serializer;

/**
 * One byte.
 */
public class ByteCodec implements Serializer {

	@Override
	public byte[] serialize(Object obj) throws Exception {
		// Keeps the low 8 bits only, e.g. 300 becomes 44.
		return new byte[] { ((Number) obj).byteValue() };
	}

	@Override
	public Object deserialize(byte[] data, int offset, int len) throws Exception {
		// Reads one byte at offset; len is not used.
		return data[offset];
	}
}
