/*
 * Passes raw byte arrays through unchanged when encoding and copies them when decoding.
 */
package com.newland.device.codec;

import com.newland.mtypex.serializer.Serializer;

public class ByteArraySerializer implements Serializer {

	@Override
	public Object deserialize(byte[] data, int offset, int len) throws Exception {
		// Copies exactly len bytes from offset into a fresh array, so the result shares no storage
		// with the incoming buffer.
		byte[] res = new byte[len];
		System.arraycopy(data, offset, res, 0, len);
		return res;
	}

	@Override
	public byte[] serialize(Object obj) throws Exception {
		if(obj instanceof byte[]){
			return (byte[]) obj;
		}
		throw new IllegalArgumentException("ByteArrSerializer not support type:"+obj.getClass()) ;
	}

}
