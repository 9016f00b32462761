package com.newland.mpos.payswiff.me.message.codec;

import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.convert.FieldConverter;

/**
 * Big-endian integer, one byte unless the engine sets the field's width.
 */
public class IntCodec implements FieldConverter {

	/**
	 * The width in bytes that encode uses. Decode ignores it and reads the limit bytes it is
	 * handed.
	 */
	private int length = 1;

	public void setLength(int length) {
		this.length = length;
	}

	@Override
	public byte[] encode(Object obj) throws Exception {
		// Any Number is accepted and cut to int by intValue, so a Long above Integer.MAX_VALUE
		// wraps before packing.
		return ISOUtils.packIntToBytes(((Number) obj).intValue(), length, true);
	}

	@Override
	public Object decode(byte[] buf, int offset, int limit) throws Exception {
		return ISOUtils.unPackIntFromBytes(buf, offset, limit, true);
	}
}
