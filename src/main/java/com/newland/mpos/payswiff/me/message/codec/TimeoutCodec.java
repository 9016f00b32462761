/*
 * Encodes a Timeout as its seconds in two big-endian bytes, and decodes bytes back into a new
 * Timeout.
 */
package com.newland.mpos.payswiff.me.message.codec;

import com.newland.mtype.module.common.pin.Timeout;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.convert.FieldConverter;

/**
 * A time limit as two big-endian bytes of seconds.
 */
public class TimeoutCodec implements FieldConverter {

	@Override
	public byte[] encode(Object obj) throws Exception {
		// Always two bytes, whatever the field's width, so 90 seconds goes out as 00 5A. Decode
		// reads however many bytes limit gives.
		return ISOUtils.packIntToBytes(((Timeout) obj).getSeconds(), 2, true);
	}

	@Override
	public Object decode(byte[] buf, int offset, int limit) throws Exception {
		return new Timeout(ISOUtils.unPackIntFromBytes(buf, offset, limit, true));
	}
}
