/*
 * Converts Android Bitmap objects to PNG bytes and back, returning null instead of throwing when
 * given null input or a non-Bitmap object.
 */
package com.newland.device.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.newland.mtypex.serializer.Serializer;

import java.io.ByteArrayOutputStream;

public class BitmapSerializer implements Serializer {
	
	public static byte[] toPngBytes(Bitmap bitmap){
		if(bitmap==null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] pngout =baos.toByteArray();
	    return pngout;
	}
	
	/**
	 * Decodes len bytes starting at offset; BitmapFactory returns null when the bytes are not a
	 * decodable image, so callers must check the result.
	 */
	public static Bitmap decodeBitmap(byte[] data,int offset,int len){
		if(data!=null){
			Bitmap decoded=BitmapFactory.decodeByteArray(data, offset, len);
			return decoded;
		}
		return null;
	}

	@Override
	public Object deserialize(byte[] data, int offset, int len) throws Exception {
		return decodeBitmap(data,offset,len);
	}

	@Override
	public byte[] serialize(Object obj) throws Exception {
		// Any other argument, null included, falls through to a null result rather than an
		// exception.
		if(obj instanceof Bitmap){
			return toPngBytes((Bitmap) obj);
		}
		return null;
	}


}
