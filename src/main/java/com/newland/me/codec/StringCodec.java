/*
 * Text codec that converts between String and GBK bytes.
 */
package com.newland.me.codec;

import com.newland.mtypex.serializer.Serializer;

/**
 * Text in GBK, the charset the code writes its own strings in.
 */
public class StringCodec implements Serializer {

	@Override
	public byte[] serialize(Object obj) throws Exception {
		// obj must be a String; any other type throws ClassCastException.
		return ((String) obj).getBytes("GBK");
	}

	@Override
	public Object deserialize(byte[] data, int offset, int len) throws Exception {
		// Decodes exactly len bytes starting at offset.
		return new String(data, offset, len, "GBK");
	}
}
