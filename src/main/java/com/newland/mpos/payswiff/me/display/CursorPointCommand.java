/*
 * Queries a position. The request has no fields, and the reply holds two fixed two-byte
 * coordinates, decoded in index order, x then y. They can be read one at a time or wrapped
 * together as a Point.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.mpos.payswiff.me.message.codec.Int16Codec;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code = { -95, 5 }, response = CursorPointCommand.CursorPointResult.class)
public class CursorPointCommand extends BaseCommand {

	@ResultDef
	public static class CursorPointResult extends BaseResult {

		@FieldDef(name = "X坐标", index = 0, maxLength = 2, minLength = 2, codec = Int16Codec.class)
		public int x;
		@FieldDef(name = "Y坐标", index = 1, maxLength = 2, minLength = 2, codec = Int16Codec.class)
		public int y;

		/**
		 * Builds a new Point from x and y on each call, so a Point returned earlier does not
		 * follow later changes to the public fields.
		 */
		public Point toPoint() {
			return new Point(x, y);
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}
	}
}
