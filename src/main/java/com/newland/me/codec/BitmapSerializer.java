/*
 * Converts between Android Bitmap objects and byte arrays. Decoding hands a slice of the buffer to
 * BitmapFactory, and encoding compresses the image to PNG. Both directions return null instead of
 * throwing when the input is null.
 */
package com.newland.me.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.newland.mtypex.serializer.Serializer;

import java.io.ByteArrayOutputStream;

public class BitmapSerializer implements Serializer {

	@Override
	public Object deserialize(byte[] data, int offset, int len) throws Exception {
		return decodeBitmap(data, offset, len);
	}

	@Override
	public byte[] serialize(Object object) throws Exception {
		if (object instanceof Bitmap) {
			return encodePng((Bitmap) object);
		}
		// Anything that is not a Bitmap, including null, gives null here rather than an error.
		return null;
	}
	
	public static Bitmap decodeBitmap(byte[] data, int offset, int len) {
		Bitmap pic = null;
		if (data != null) {
			pic = BitmapFactory.decodeByteArray(data, offset, len);
		}

		return pic;
	}

	public static byte[] encodePng(Bitmap pic) {
		if (pic == null){
			return null;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so BitmapFactory ignores the quality value 100. The stream is in memory
		// and needs no closing.
		pic.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
}
