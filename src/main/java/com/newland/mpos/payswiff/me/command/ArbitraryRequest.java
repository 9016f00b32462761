/*
 * Sends command 1D 0A with one block of raw bytes and reads back a response whose only field is
 * another raw byte block. Both fields are declared with a 1024-byte maxLen and use
 * ByteArraySerializer.
 */
package com.newland.mpos.payswiff.me.command;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.meta.FieldEntity;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 功能：任意的长度都不超过1024字节<br/>
 */
@CommandEntity(code = {0x1D, 0x0A}, responseClass = ArbitraryRequest.ArbitraryResponse.class)
public class ArbitraryRequest extends AbstractCommand {

	@FieldEntity(name = "请求的任意内容", index = 0, maxLen = 1024, serializer = ByteArraySerializer.class)
	public byte[] requestContent;

	public ArbitraryRequest(byte[] content) {
		// Keeps the caller's array itself rather than a copy, so later edits to that array change
		// what is sent.
		this.requestContent = content;
	}


	@ResponseEntity
	public static class ArbitraryResponse extends CommandResponse {

		public void setRequestContent(byte[] requestContent) {
			this.requestContent = requestContent;
		}

		@FieldEntity(name = "回响内容", index = 0, maxLen = 1024, serializer = ByteArraySerializer.class)
		public byte[] requestContent;

		public byte[] getRequestContent() {
			return requestContent;
		}
	}
}
