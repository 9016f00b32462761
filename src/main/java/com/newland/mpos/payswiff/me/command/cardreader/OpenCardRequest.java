/*
 * Narrows the 11 03 open-card command to module types and a timeout. It passes null for the prompt
 * and the RF card types and false for both flags, so the parent sends an empty text, an empty card
 * type field and flags 0. OpenCardResponse adds only getModuleTypes, which returns getReaderTypes.
 */
package com.newland.mpos.payswiff.me.command.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * Opens the card readers given and waits for a card: the open-card command of the K21 reader
 * ({@link com.newland.me.swipe.read.OpenCardRequest}, 11 03) in the form the payswiff card reader
 * calls it, with no prompt, no contactless card types and no flags.
 */
@CommandEntity(commandCode = { 0x11, 0x03 }, responseClass = OpenCardRequest.OpenCardResponse.class)
public class OpenCardRequest extends com.newland.me.swipe.read.OpenCardRequest {

	public OpenCardRequest(ModuleType[] moduleTypes, int timeout) {
		// The parent still rejects a timeout above 255 and any unsupported module type.
		super(null, moduleTypes, null, false, false, timeout);
	}

	@ResponseEntity
	public static class OpenCardResponse extends com.newland.me.swipe.read.OpenCardRequest.OpenCardResponse {

		public ModuleType[] getModuleTypes() {
			return getReaderTypes();
		}
	}
}
