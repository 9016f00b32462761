/*
 * Sends up to 1024 arbitrary bytes with code 0x1D 0x0A and reads the device's echoed bytes into
 * EchoResponse, whose field mirrors the request field's name and limit.
 */
package com.newland.me.protocol.device;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code={0X1D,0X0A},responseClass=EchoCommand.EchoResponse.class)
public class EchoCommand extends CommandRequest {
	
	/**
	 * 任意内容
	 */
	@CommandField(description="请求的任意内容",index=0,maxLength=1024,codec=ByteArrayCodec.class)
	public byte[] requestContent;
	
	@ResponseEntity
	public static class EchoResponse extends CommandResponse {
		@CommandField(description="回响内容",index=0,maxLength=1024,codec=ByteArrayCodec.class)
		public byte[] requestContent;
		
		public void setRequestContent(byte[] requestContent) {
			this.requestContent = requestContent;
		}
		public byte[] getRequestContent() {
			return requestContent;
		}
	}
	
	// Stores the caller's array itself, so changes made to it before sending alter what is sent.
	public EchoCommand(byte[] requestContent) {
		this.requestContent = requestContent;
	}
	
}
