/*
 * Declares a command that sends a one-byte mode and then a string capped by maxLen 20. Its
 * response class declares no fields. The index values set the order in which the two fields are
 * encoded.
 */
package com.newland.me.auth;

import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.StringCodec;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code = { (byte) 0xff, 0x02 }, responseClass = TerminalSerialRequest.TerminalSerialResponse.class)
public class TerminalSerialRequest extends CommandRequest {

	@CommandField(name = "mode", index = 0, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
	public byte mode;

	@CommandField(name = "客户序列号CSN", index = 1, maxLen = 20, serializer = StringCodec.class)
	public String data;

	// Both values are stored as given. mode is encoded as a single fixed byte. data follows it at
	// index 1 and has no fixed length.
	public TerminalSerialRequest(byte mode,String data){
		this.mode = mode;
		this.data = data;
	}

	@ResponseEntity
	public static class TerminalSerialResponse extends CommandResponse {
	}
}
