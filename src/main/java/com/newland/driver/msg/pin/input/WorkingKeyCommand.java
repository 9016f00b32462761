/*
 * Loads a working key through the parent request. The longer constructor also sets keyCheckData,
 * which the engine serializes at index 6 as an extra field.
 */
package com.newland.driver.msg.pin.input;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.command.pin.request.KeyLoadRequest;
import com.newland.mtype.module.common.pin.KeyWorkingMode;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * Loads a working key ({@link KeyLoadRequest}, 1A 17); the longer form adds the check data of the
 * new key after the other fields.
 */
@CommandEntity(code = { 0x1a, 0x17 }, responseClass = WorkingKeyCommand.Response.class)
public class WorkingKeyCommand extends KeyLoadRequest {

	// Stays null when the six-argument constructor is used; up to 64 bytes otherwise.
	@InstructionField(name = "校验数据", index = 6, maxLen = 64, serializer = ByteArrayCodec.class)
	public byte[] keyCheckData;

	public WorkingKeyCommand(KeyWorkingMode workingMode, WorkingKeyType keyType, int mainKeyIndex, int workingKeyIndex,
			byte[] key, byte[] checkData) {
		super(workingMode, keyType, mainKeyIndex, workingKeyIndex, key, checkData);
	}

	public WorkingKeyCommand(KeyWorkingMode workingMode, WorkingKeyType keyType, int mainKeyIndex, int workingKeyIndex,
			byte[] key, byte[] checkData, byte[] keyCheckData) {
		// Delegates first so that the parent fields are set before the extra field.
		this(workingMode, keyType, mainKeyIndex, workingKeyIndex, key, checkData);
		this.keyCheckData = keyCheckData;
	}

	@ResponseEntity
	public static class Response extends KeyLoadResponse {
	}
}
