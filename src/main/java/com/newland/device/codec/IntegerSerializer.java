/*
 * Encodes an Integer as a fixed-width run of bytes through ISOUtils and decodes it back. The width
 * comes from the public length field, which is one byte unless changed, and decoding rejects any
 * slice of a different size.
 */
package com.newland.device.codec;

import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.serializer.Serializer;

public class IntegerSerializer implements Serializer {
	
	public int length=1;
	
	public int getLength() {
		return length;
	}

	@Override
	public Object deserialize(byte[] data, int offset, int len) throws Exception {
		if(len!=this.length)throw new IllegalArgumentException("len should be "+this.length);
		byte[] lendata=new byte[length];
		System.arraycopy(data, offset, lendata, 0, length);
		return ISOUtils.unPackIntFromBytes(lendata, 0, len, true );
	}

	public void setLength(int length) {
		this.length = length;
	}

	@Override
	public byte[] serialize(Object obj) throws Exception {
		if(obj instanceof Integer)
			return ISOUtils.packIntToBytes((int) obj,length,true);
		// A null argument reaches obj.getClass() and throws NullPointerException rather than this
		// IllegalArgumentException.
		throw new IllegalArgumentException("IntegerSerializer not support type:"+obj.getClass()) ;
	}
}
