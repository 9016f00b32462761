/*
 * Waits for a key within a time limit. The request carries a four-byte timeout in milliseconds,
 * and the reply holds one key byte. Unlike KeyValueCommand, the key is decoded by ByteCodec and
 * kept as a Java byte, so codes above 127 come back as negative numbers.
 */
package com.newland.mpos.payswiff.me.input;

import com.newland.me.codec.ByteCodec;
import com.newland.mpos.payswiff.me.message.codec.Int32Codec;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code = { -79, 2 }, response = TimeoutCommand.KeyResult.class)
public class TimeoutCommand extends BaseCommand {

	@FieldDef(name = "超时时间(ms)", index = 0, maxLength = 4, minLength = 4, codec = Int32Codec.class)
	public int timeoutMs;

	public TimeoutCommand(int timeoutMs) {
		super();
		this.timeoutMs = timeoutMs;
	}

	@ResultDef
	public static class KeyResult extends BaseResult {

		@FieldDef(name = "键值", index = 0, maxLength = 1, minLength = 1, codec = ByteCodec.class)
		public byte keyCode;

		public byte getKeyCode() {
			return keyCode;
		}
	}
}
