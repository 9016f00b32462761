/*
 * Sends a four-byte timeout under code -79 0x02 and reads back a one-byte key value as an int
 * through TimeoutResponse.getKeyCode.
 */
package com.newland.b.a.g.keyboard;

import com.newland.device.codec.Int32Codec;
import com.newland.device.codec.IntegerSerializer;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.protocol.CommandEntry;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntry(code ={-79,0x02},response=TimeoutCommand.TimeoutResponse.class)
public class TimeoutCommand extends BaseCommand{
	@CommandField(name="超时时间", index=0, maxLen=4,fixedLen=4,serializer= Int32Codec.class)
	public int timeOut;
	// The timeout is stored unchanged, and Int32Codec encodes it into the four-byte field.
	public TimeoutCommand(int timeOut){
		this.timeOut = timeOut;
	}
	@ResponseEntity
	public static class TimeoutResponse extends CommandResponse{
		@CommandField(name="键值", index=0, maxLen=1,fixedLen=1,serializer=IntegerSerializer.class)
		public int keyCode;
		public int getKeyCode() {
			return keyCode;
		}
	}
}
