/*
 * Turns a Bitmap field into PNG bytes for sending, and a slice of a received buffer back into a
 * Bitmap, both through BitmapSerializer.
 */
package com.newland.mpos.payswiff.me.message.codec;

import android.graphics.Bitmap;

import com.newland.me.codec.BitmapSerializer;
import com.newland.mtypex.convert.FieldConverter;

/**
 * A picture as PNG bytes.
 */
public class BitmapCodec implements FieldConverter {

	@Override
	public byte[] encode(Object obj) throws Exception {
		// The cast throws ClassCastException if the field does not hold a Bitmap.
		return BitmapSerializer.encodePng((Bitmap) obj);
	}

	@Override
	public Object decode(byte[] buf, int offset, int limit) throws Exception {
		return BitmapSerializer.decodeBitmap(buf, offset, limit);
	}
}
