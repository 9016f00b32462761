/*
 * Builds the 1A 1A command that sends the on-screen keypad's key coordinates to the device. The
 * device replies with up to 512 bytes describing the random layout, which are read into
 * KeyboardRandomResponse.data.
 */
package com.newland.me.command.pin.request;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtype.module.common.pin.KeyboardRandom;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

/**
 * Hands the device the key coordinates of the on-screen keypad; the device answers with the
 * keypad's random layout. Code 1A 1A; coordinates in, data out.
 */
@CommandEntity(code = { 0x1a, 0x1a }, responseClass = KeyboardRandomRequest.KeyboardRandomResponse.class)
public class KeyboardRandomRequest extends CommandRequest {

	// Variable length, up to 512 bytes.
	@InstructionField(name = "坐标", index = 0, maxLen = 512, serializer = ByteArrayCodec.class)
	public byte[] coordinate;

	public KeyboardRandomRequest(KeyboardRandom keyboardRandom) {
		// Read once, when the command is built; later changes to keyboardRandom do not reach the
		// command.
		this.coordinate = keyboardRandom.getCoordinate();
	}

	@ResponseEntity
	public static class KeyboardRandomResponse extends CommandResponse {

		@InstructionField(name = "数据", index = 0, maxLen = 512, serializer = ByteArrayCodec.class)
		public byte[] data;

		public byte[] getData() {
			return data;
		}
	}
}
