/*
 * Queries the screen's properties. The request is empty, and the reply decodes a two-byte pixel
 * width, a two-byte pixel height and a one-byte screen type. toLcdInfo bundles these three values
 * into an LCDClass.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.mpos.payswiff.me.message.codec.Int16Codec;
import com.newland.mtype.module.common.lcd.LCDClass;
import com.newland.mtype.module.common.lcd.ScreenType;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.mapping.EnumMapping;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code = { -95, 6 }, response = LcdInfoCommand.LcdInfoResult.class)
public class LcdInfoCommand extends BaseCommand {

	@ResultDef
	public static class LcdInfoResult extends BaseResult {

		@FieldDef(name = "像素宽度", index = 0, maxLength = 2, minLength = 2, codec = Int16Codec.class)
		public int width;
		@FieldDef(name = "像素高度", index = 1, maxLength = 2, minLength = 2, codec = Int16Codec.class)
		public int height;
		/**
		 * The received byte is turned into a ScreenType through the table in ScreenTypeMapping
		 * below.
		 */
		@FieldDef(name = "液晶屏类型", index = 2, maxLength = 1, minLength = 1, codec = ScreenTypeMapping.class)
		public ScreenType screenType;

		public LCDClass toLcdInfo() {
			return new LCDClass(width, height, screenType);
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public ScreenType getScreenType() {
			return screenType;
		}
	}

	// Pairs ScreenType with the one-byte codes 0x00 and 0x01 by position in the table, so the row
	// order decides which constant each received byte yields.
	public static class ScreenTypeMapping extends EnumMapping {
		public ScreenTypeMapping() {
			super(ScreenType.class, new byte[][] { { 0x00 }, { 0x01 } });
		}
	}
}
