/*
 * Defines the read-key command (code B1 01), which sends no fields and gets back one fixed reply
 * byte that IntegerSerializer turns into the int keyCode.
 */
package com.newland.me.input;

import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.BasicCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 读取按键命令
 */
@CommandDefinition(value = { (byte) 0xB1, 0x01 }, commandResponse = KeyRequest.KeyCodeResponse.class)
public class KeyRequest extends BasicCommand {
	@ResponseEntity
	public static class KeyCodeResponse extends CommandResponse {
		@CommandField(maxLen = 1, fixLen = 1, name = "键值", index = 0, serializer = IntegerSerializer.class)
		public int keyCode;

		public int getKeyCode() {
			return keyCode;
		}

	}
}
