/*
 * Encodes an Integer into a set number of bytes and decodes it back through ISOUtils. The width is
 * held in the mutable length field, which defaults to 1. Decoding rejects any len other than that
 * width.
 */
package com.newland.me.codec;

import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.serializer.Serializer;

public class IntegerSerializer implements Serializer {
	public int length = 1;
	public int getLength() {
		return length;
	}

	@Override
	public Object deserialize(byte[] data, int offset, int len) throws Exception {
		if(len != length){
			throw new IllegalArgumentException("len should be "+length);
		}
		// Copying exactly length bytes lets the unpack start at index 0. For example, with length
		// 2 and offset 5, bytes 5 and 6 of data are read.
		byte[] newData = new byte[length];
		System.arraycopy(data, offset, newData, 0, length);
		return ISOUtils.unPackIntFromBytes(newData,0,len,true);
	}

	/**
	 * The width applies to both directions, so set it before any encode or decode that depends on
	 * it.
	 */
	public void setLength(int length) {
		this.length = length;
	}

	@Override
	public byte[] serialize(Object object) throws Exception {
		if(object instanceof Integer){
			return ISOUtils.packIntToBytes((Integer) object, length, true);
		}
		throw new IllegalArgumentException("IntegerSerializer not support type:"+object.getClass());
	}
}
