/*
 * Builds the 1A 1B key-deletion command through four factory methods. Each fills the three
 * one-byte fields with fixed target codes and zeros where a field has no meaning. The reply
 * carries no data, so success is known only from the reply frame's status.
 */
package com.newland.me.command.pin.request;

import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

/**
 * Deletes keys. Code 1A 1B; data: what to delete (0 a main key, 1 a working key, 2 the key store, 3
 * the index keys), the working key type (its ordinal, 0 otherwise) and the key index.
 */
@CommandEntity(code = { 0x1a, 0x1b }, responseClass = KeyDeleteRequest.KeyDeleteResponse.class)
public class KeyDeleteRequest extends CommandRequest {

	@InstructionField(name = "删除对象", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int target;

	@InstructionField(name = "密钥类型", index = 1, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyType;

	@InstructionField(name = "密钥索引", index = 2, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	// Protected, so callers outside the package and its subclasses go through the factories and
	// cannot pair a target with values that don't belong to it.
	protected KeyDeleteRequest(int target, int keyType, int keyIndex) {
		this.target = target;
		this.keyType = keyType;
		this.keyIndex = keyIndex;
	}

	// mainKey(5), for example, sends target 0, type 0 and index 5.
	public static KeyDeleteRequest mainKey(int index) {
		return new KeyDeleteRequest(0, 0, index);
	}

	// workingKey(type, 3) sends target 1, the ordinal of type and index 3.
	public static KeyDeleteRequest workingKey(WorkingKeyType type, int index) {
		return new KeyDeleteRequest(1, type.ordinal(), index);
	}

	// Index and type are sent as zeros because this deletion names no single key.
	public static KeyDeleteRequest keyStore() {
		return new KeyDeleteRequest(2, 0, 0);
	}

	public static KeyDeleteRequest indexKey() {
		return new KeyDeleteRequest(3, 0, 0);
	}

	@ResponseEntity
	public static class KeyDeleteResponse extends CommandResponse {
	}
}
