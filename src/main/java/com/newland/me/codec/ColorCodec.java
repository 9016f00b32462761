/*
 * Converts a Color to and from its two-byte value, high byte first.
 */
package com.newland.me.codec;

import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtypex.serializer.Serializer;

/**
 * A colour in two bytes, big-endian RGB565.
 */
public class ColorCodec implements Serializer {

	@Override
	public byte[] serialize(Object obj) throws Exception {
		int v = ((Color) obj).getValue();
		// e.g. a value of 0xF81F gives the bytes F8 1F.
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	@Override
	public Object deserialize(byte[] data, int offset, int len) throws Exception {
		// The 0xFF masks stop sign extension; F8 1F reads back as 0xF81F.
		return new Color(((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
	}
}
