/*
 * Converts text to and from bytes in the GBK charset in both directions.
 */
package com.newland.mpos.payswiff.me.message.codec;

import com.newland.mtypex.convert.FieldConverter;

/**
 * Text in GBK.
 */
public class StringFieldCodec implements FieldConverter {

	@Override
	public byte[] encode(Object obj) throws Exception {
		// In GBK a Chinese character takes two bytes, so a field's byte limit holds half as many
		// of them.
		return ((String) obj).getBytes("GBK");
	}

	@Override
	public Object decode(byte[] buf, int offset, int limit) throws Exception {
		return new String(buf, offset, limit, "GBK");
	}
}
