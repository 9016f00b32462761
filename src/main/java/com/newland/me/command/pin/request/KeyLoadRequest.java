/*
 * Builds the 1A 17 command that loads a working key under a stored main key. The working mode and
 * key type are written as single-byte enum codes by the two nested codecs, and the indices as
 * single bytes. The reply gives a two-character answer code and up to 64 bytes of key data, both
 * read back into KeyLoadResponse.
 */
package com.newland.me.command.pin.request;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.module.common.pin.KeyWorkingMode;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * Loads a working key under a main key. Code 1A 17; data: working mode, key type, main key index,
 * working key index, key, check data; the reply is a 2-character answer code ("00" when loaded) and
 * the key data.
 */
@CommandEntity(code = { 0x1a, 0x17 }, responseClass = KeyLoadRequest.KeyLoadResponse.class)
public class KeyLoadRequest extends CommandRequest {

	// Written through KeyWorkingModeCodec, one byte.
	@InstructionField(name = "工作模式", index = 0, maxLen = 1, fixLen = 1, serializer = KeyWorkingModeCodec.class)
	public KeyWorkingMode workingMode;

	// Written through WorkingKeyTypeCodec, one byte.
	@InstructionField(name = "密钥类型", index = 1, maxLen = 1, fixLen = 1, serializer = WorkingKeyTypeCodec.class)
	public WorkingKeyType keyType;

	@InstructionField(name = "主密钥索引", index = 2, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int mainKeyIndex;

	@InstructionField(name = "工作密钥索引", index = 3, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int workingKeyIndex;

	// Variable length, up to 64 bytes.
	@InstructionField(name = "密钥", index = 4, maxLen = 64, serializer = ByteArrayCodec.class)
	public byte[] key;

	// Variable length, up to 16 bytes.
	@InstructionField(name = "校验值", index = 5, maxLen = 16, serializer = ByteArrayCodec.class)
	public byte[] checkData;

	// All values are stored as given, with no checks, and the arrays are stored by reference.
	public KeyLoadRequest(KeyWorkingMode workingMode, WorkingKeyType keyType, int mainKeyIndex, int workingKeyIndex,
			byte[] key, byte[] checkData) {
		this.workingMode = workingMode;
		this.keyType = keyType;
		this.mainKeyIndex = mainKeyIndex;
		this.workingKeyIndex = workingKeyIndex;
		this.key = key;
		this.checkData = checkData;
	}

	@ResponseEntity
	public static class KeyLoadResponse extends CommandResponse {

		/**
		 * Always read as exactly two characters.
		 */
		@InstructionField(name = "应答码", index = 0, maxLen = 2, fixLen = 2, serializer = StringCodec.class)
		public String answerCode;

		@InstructionField(name = "密钥数据", index = 1, maxLen = 64, serializer = ByteArrayCodec.class)
		public byte[] keyData;

		/**
		 * The caller checks this against "00" to know whether the key was loaded.
		 */
		public String getAnswerCode() {
			return answerCode;
		}

		public byte[] getKeyData() {
			return keyData;
		}
	}

	/** One byte, the ordinal. */
	public static class KeyWorkingModeCodec extends EnumSerializer {
		public KeyWorkingModeCodec() {
			// Handed the enum class and an empty byte table.
			super(KeyWorkingMode.class, new byte[0][]);
		}
	}

	/** One byte, the ordinal. */
	public static class WorkingKeyTypeCodec extends EnumSerializer {
		public WorkingKeyTypeCodec() {
			// Built the same way as KeyWorkingModeCodec, for WorkingKeyType.
			super(WorkingKeyType.class, new byte[0][]);
		}
	}
}
