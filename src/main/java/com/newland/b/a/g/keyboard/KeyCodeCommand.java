/*
 * Requests the current key code under code -79 0x01 with no request fields; KeyCodeResponse
 * decodes one reply byte into an int key code, read through getKeyCode.
 */
package com.newland.b.a.g.keyboard;

import com.newland.device.codec.IntegerSerializer;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.protocol.CommandEntry;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntry(code ={-79,0x01},response=KeyCodeCommand.KeyCodeResponse.class)
public class KeyCodeCommand extends BaseCommand{
	@ResponseEntity
	public static class KeyCodeResponse extends CommandResponse{
		@CommandField(name="键值", index=0, maxLen=1,fixedLen=1,serializer=IntegerSerializer.class)
		public int keyCode;

		public int getKeyCode() {
			return keyCode;
		}
	}
}
