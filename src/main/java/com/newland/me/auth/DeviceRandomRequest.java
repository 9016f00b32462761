/*
 * Declares a command that has no request fields and whose reply is one fixed 8-byte array. The
 * annotation ties the command code to the nested response class, so the framework can build the
 * command and decode its reply.
 */
package com.newland.me.auth;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code = { (byte) 0xf1, 0x02 }, responseClass = DeviceRandomRequest.DeviceRandomResponse.class)

public class DeviceRandomRequest extends CommandRequest {

	@ResponseEntity
	public static class DeviceRandomResponse extends CommandResponse {

		/**
		 * ByteArrayCodec fills exactly 8 bytes here, because maxLen and fixLen are both 8.
		 */
		@CommandField(name = "设备随机数", index = 0, maxLen = 8, fixLen = 8, serializer = ByteArrayCodec.class)
		public byte[] securityRandom;

		public byte[] getSecurityRandom() {
			return securityRandom;
		}

	}

}
