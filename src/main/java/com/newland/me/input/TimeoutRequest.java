/*
 * Defines the key-value read command (code B1 02). The constructor stores a timeout that goes out
 * as a four-byte PlainIntSerializer field, and the reply carries one key byte decoded into
 * keyCode.
 */
package com.newland.me.input;

import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.PlainIntSerializer;
import com.newland.mtypex.command.BasicCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 读取按键值命令
 */
@CommandDefinition(value = { (byte) 0xB1, 0x02 }, commandResponse = TimeoutRequest.KeyValueResponse.class)
public class TimeoutRequest extends BasicCommand {
	public TimeoutRequest(int timeout) {
		timeOut = timeout;
	}

	// Same four-byte encoding as the timeout field in InputRequest.
	@CommandField(maxLen = 4, fixLen = 4, name = "超时时间", index = 0, serializer = PlainIntSerializer.class)
	public int timeOut;

	@ResponseEntity
	public static class KeyValueResponse extends CommandResponse {
		@CommandField(maxLen = 1, fixLen = 1, name = "键值", index = 0, serializer = IntegerSerializer.class)
		public int keyCode;

		public int getKeyCode() {
			return keyCode;
		}

	}
}
