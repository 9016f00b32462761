/*
 * Passes byte arrays through on encode, and copies the given slice on decode.
 */
package com.newland.mpos.payswiff.me.message.codec;

import com.newland.mtypex.convert.FieldConverter;

import java.util.Arrays;

/**
 * Raw bytes.
 */
public class BytesCodec implements FieldConverter {

	@Override
	public byte[] encode(Object obj) throws Exception {
		// No copy is made; the field's own array is returned.
		return (byte[]) obj;
	}

	@Override
	public Object decode(byte[] buf, int offset, int limit) throws Exception {
		// limit is a length, so offset 3 with limit 4 copies bytes 3 to 6.
		return Arrays.copyOfRange(buf, offset, offset + limit);
	}
}
