/*
 * Builds the 1A 24 encryption command from an algorithm choice, a working key and the data, and
 * reads the ciphertext back. The constructor turns the two enums into ordinals and picks the key
 * bytes. The annotation engine then writes the fields in index order and fills
 * EncryptResponse.data from the reply.
 */
package com.newland.me.command.pin.request;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.pin.EncryptAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

/**
 * Encrypts data under a data key. Code 1A 24; data: key mode and algorithm (their ordinals), key
 * index, external key, command header, data; the reply is the encrypted data.
 */
@CommandEntity(code = { 0x1a, 0x24 }, responseClass = EncryptRequest.EncryptResponse.class)
public class EncryptRequest extends CommandRequest {

	// The ordinal of the key mode, so the byte sent depends on the declaration order of that enum.
	@InstructionField(name = "模式", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyMode;

	@InstructionField(name = "算法", index = 1, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int algorithm;

	@InstructionField(name = "密钥索引", index = 2, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	@InstructionField(name = "密钥", index = 3, maxLen = 24, serializer = ByteArrayCodec.class)
	public byte[] wkBody;

	@InstructionField(name = "命令头", index = 4, maxLen = 64, serializer = ByteArrayCodec.class)
	public byte[] commandHeader;

	@InstructionField(name = "数据", index = 5, maxLen = 1024, serializer = ByteArrayCodec.class)
	public byte[] data;

	public EncryptRequest(EncryptAlgorithm encryptAlgorithm, WorkingKey workingKey, byte[] data, byte[] commandHeader) {
		// Both ordinals tie the wire bytes to the order of the enum constants, so reordering them
		// changes what the device receives.
		this.keyMode = encryptAlgorithm.getKeyMode().ordinal();
		this.algorithm = encryptAlgorithm.getAlgorithm().ordinal();
		this.keyIndex = workingKey.getIndex();
		// When the working key is not an outside key, the key field goes out with no bytes and
		// keyIndex alone names the key.
		this.wkBody = workingKey.isUsingOutWK() ? workingKey.getWk() : new byte[0];
		this.commandHeader = commandHeader;
		// The arrays are kept by reference, so changes the caller makes before the command is sent
		// show up in the frame.
		this.data = data;
	}

	@ResponseEntity
	public static class EncryptResponse extends CommandResponse {

		@InstructionField(name = "密文", index = 0, maxLen = 1024, serializer = ByteArrayCodec.class)
		public byte[] data;

		public byte[] getData() {
			return data;
		}
	}
}
