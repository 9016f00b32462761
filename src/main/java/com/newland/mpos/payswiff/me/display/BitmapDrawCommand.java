/*
 * Builds the request that draws an image at a screen position. The constructor copies the origin
 * and size from a PicBitmap into four fixed two-byte fields, then fills in the image bytes, which
 * are sent last and may be up to 1024 bytes long. The reply carries no fields of its own.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.mpos.payswiff.me.message.codec.BitmapCodec;
import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.Int16Codec;
import com.newland.mtype.module.common.lcd.PicBitmap;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code = { -95, 7 }, response = BitmapDrawCommand.BitmapDrawResult.class)
public class BitmapDrawCommand extends BaseCommand {

	@FieldDef(name = "X坐标", index = 0, maxLength = 2, minLength = 2, codec = Int16Codec.class)
	public int x;
	@FieldDef(name = "Y坐标", index = 1, maxLength = 2, minLength = 2, codec = Int16Codec.class)
	public int y;
	@FieldDef(name = "图片宽度", index = 2, maxLength = 2, minLength = 2, codec = Int16Codec.class)
	public int width;
	@FieldDef(name = "图片高度", index = 3, maxLength = 2, minLength = 2, codec = Int16Codec.class)
	public int height;
	@FieldDef(name = "图片", index = 4, maxLength = 1024, codec = BytesCodec.class)
	public byte[] bitmap;

	public BitmapDrawCommand(PicBitmap picBitmap) {
		x = picBitmap.getStartPoint().getX();
		y = picBitmap.getStartPoint().getY();
		width = picBitmap.getWidth();
		height = picBitmap.getHeight();
		// A PicBitmap with no Bitmap object supplies raw bytes from getBuffer, used as they are;
		// otherwise the Bitmap is run through BitmapCodec. If encode throws, the stack trace is
		// printed and bitmap stays null, because the exception is not rethrown.
		if (picBitmap.getBitmap() == null) {
			bitmap = picBitmap.getBuffer();
		} else {
			BitmapCodec safeCImage = new BitmapCodec();
			try {
				bitmap = safeCImage.encode((Object) picBitmap.getBitmap());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@ResultDef
	public static class BitmapDrawResult extends BaseResult {
	}
}
