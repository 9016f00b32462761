/*
 * Reads one key. The request carries no fields, and the reply holds a single one-byte key value,
 * which IntCodec decodes into an int that getKeyCode returns.
 */
package com.newland.mpos.payswiff.me.input;

import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code = { -79, 1 }, response = KeyValueCommand.KeyValueResult.class)
public class KeyValueCommand extends BaseCommand {

	@ResultDef
	public static class KeyValueResult extends BaseResult {
		@FieldDef(name = "键值", index = 0, maxLength = 1, minLength = 1, codec = IntCodec.class)
		public int keyCode;

		public int getKeyCode() {
			return keyCode;
		}
	}

}
