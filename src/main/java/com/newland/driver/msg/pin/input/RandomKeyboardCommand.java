/*
 * Random keypad command under the PIN module's name. The constructor passes the setting to the
 * parent, and Response gives the parent's reply data a keypad-specific getter.
 */
package com.newland.driver.msg.pin.input;

import com.newland.me.command.pin.request.KeyboardRandomRequest;
import com.newland.mtype.module.common.pin.KeyboardRandom;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * The random keypad command ({@link KeyboardRandomRequest}, 1A 1A) under the name the
 * secure-processor PIN module uses.
 */
@CommandEntity(code = { 0x1a, 0x1a }, responseClass = RandomKeyboardCommand.Response.class)
public class RandomKeyboardCommand extends KeyboardRandomRequest {

	public RandomKeyboardCommand(KeyboardRandom keyboardRandom) {
		super(keyboardRandom);
	}

	@ResponseEntity
	public static class Response extends KeyboardRandomResponse {

		/**
		 * Returns exactly what getData returns.
		 */
		public byte[] getKeyboardData() {
			return getData();
		}
	}
}
