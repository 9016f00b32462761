/*
 * Sends the 11 03 open-card command with the caller's prompt as the scenario text, and with no RF
 * card types and flags 0. A null prompt goes out as an empty text. The reply adds only
 * getModuleTypes, which returns the parent's getReaderTypes.
 */
package com.newland.mpos.payswiff.me.command.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * Opens the card readers given and waits for a card while the device shows a prompt: the
 * open-card command of the K21 reader ({@link com.newland.me.swipe.read.OpenCardRequest}, 11 03)
 * with the prompt in its text field.
 */
@CommandEntity(commandCode = { 0x11, 0x03 }, responseClass = PromptOpenCardRequest.PromptOpenCardResponse.class)
public class PromptOpenCardRequest extends com.newland.me.swipe.read.OpenCardRequest {

	public PromptOpenCardRequest(ModuleType[] moduleTypes, int timeout, String prompt) {
		// The parent checks the timeout first and throws if it exceeds 255.
		super(prompt, moduleTypes, null, false, false, timeout);
	}

	@ResponseEntity
	public static class PromptOpenCardResponse extends com.newland.me.swipe.read.OpenCardRequest.OpenCardResponse {

		public ModuleType[] getModuleTypes() {
			return getReaderTypes();
		}
	}
}
