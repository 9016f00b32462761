/*
 * Builds the 1A 25 command that loads a main key sent encrypted under a key-encryption key. Fields
 * go out in index order: usage ordinal, source index, source key, target key and target index. The
 * reply's check value lets the caller compare the loaded key against the one it expects.
 */
package com.newland.me.command.pin.request;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

/**
 * Loads a main key, encrypted under a key-encryption key. Code 1A 25; data: how the encrypting key
 * is used (its ordinal), its index, its bytes, the new key and its index; the reply is the key's
 * check value.
 */
@CommandEntity(code = { 0x1a, 0x25 }, responseClass = MainKeyLoadRequest.MainKeyLoadResponse.class)
public class MainKeyLoadRequest extends CommandRequest {

	// Holds the ordinal of KekUsingType, taken in the constructor.
	@InstructionField(name = "使用方式", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int usingType;

	@InstructionField(name = "源密钥索引", index = 1, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int srcKeyIndex;

	// Variable length, up to 64 bytes.
	@InstructionField(name = "源密钥", index = 2, maxLen = 64, serializer = ByteArrayCodec.class)
	public byte[] srcKey;

	// The new main key as bytes, up to 64.
	@InstructionField(name = "目标密钥", index = 3, maxLen = 64, serializer = ByteArrayCodec.class)
	public byte[] targetKey;

	// Sent last, after both variable-length key fields.
	@InstructionField(name = "目标密钥索引", index = 4, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int targetKeyIndex;

	public MainKeyLoadRequest(KekUsingType usingType, int srcKeyIndex, byte[] srcKey, byte[] targetKey, int targetKeyIndex) {
		// Tied to the declaration order of KekUsingType, like the other ordinal fields in this
		// package.
		this.usingType = usingType.ordinal();
		this.srcKeyIndex = srcKeyIndex;
		this.srcKey = srcKey;
		this.targetKey = targetKey;
		this.targetKeyIndex = targetKeyIndex;
	}

	@ResponseEntity
	public static class MainKeyLoadResponse extends CommandResponse {

		/**
		 * Up to 16 bytes.
		 */
		@InstructionField(name = "校验值", index = 0, maxLen = 16, serializer = ByteArrayCodec.class)
		public byte[] checkValue;

		public byte[] getCheckValue() {
			return checkValue;
		}
	}
}
