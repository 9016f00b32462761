/*
 * Wraps the parent's delete request in four static factories, so that callers pick a target
 * instead of passing raw codes. Each factory fixes the target byte, from 0 to 3, and the key type
 * and index that go with it.
 */
package com.newland.driver.msg.pin.input;

import com.newland.me.command.pin.request.KeyDeleteRequest;
import com.newland.mtype.module.common.pin.WorkingKeyType;

/**
 * The key delete command ({@link KeyDeleteRequest}, 1A 1B) in the forms the secure-processor PIN
 * module calls; deleting a main key from the key store too sets the key type byte to 1.
 */
public class KeyDeleteCommand extends KeyDeleteRequest {

	/**
	 * Private, so every instance comes from one of the factories below.
	 */
	private KeyDeleteCommand(int target, int keyType, int keyIndex) {
		super(target, keyType, keyIndex);
	}

	public static KeyDeleteCommand mainKey(int index, boolean keyStore) {
		// Target 0; the type byte is 1 only when the main key is removed from the key store as
		// well.
		return new KeyDeleteCommand(0, keyStore ? 1 : 0, index);
	}

	public static KeyDeleteCommand workingKey(WorkingKeyType type, int index) {
		// Target 1; the type byte is the ordinal of WorkingKeyType, e.g. its first constant gives
		// 0.
		return new KeyDeleteCommand(1, type.ordinal(), index);
	}

	public static KeyDeleteCommand keyStore() {
		// Target 2; type and index are sent as 0.
		return new KeyDeleteCommand(2, 0, 0);
	}

	public static KeyDeleteCommand indexKey() {
		// Target 3; type and index are sent as 0.
		return new KeyDeleteCommand(3, 0, 0);
	}
}
