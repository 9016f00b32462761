/*
 * Converts each OpenCardType to a module type, then lets the parent open-card command encode the
 * readers, the prompt and the timeout; flags and RF card types stay empty. SearchCardResponse
 * keeps the inherited reader mask at index 0 and adds a result type and result data after it, so
 * one reply tells both where the card was found and what was read.
 */
package com.newland.mpos.payswiff.me.command.cardreader;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * Searches for a card in the readers of the given kinds while the device shows a prompt: the
 * open-card command of the K21 reader ({@link com.newland.me.swipe.read.OpenCardRequest}, 11 03)
 * with the prompt in its text field. The card rules add nothing to the request (the type has no
 * content), and the reply carries after the reader mask a 1-byte result type and the result data.
 */
@CommandEntity(commandCode = { 0x11, 0x03 }, responseClass = SearchCardRequest.SearchCardResponse.class)
public class SearchCardRequest extends com.newland.me.swipe.read.OpenCardRequest {

	public SearchCardRequest(OpenCardType[] openCardTypes, int timeout, String prompt, CardRule cardRule) {
		super(prompt, toModuleTypes(openCardTypes), null, false, false, timeout);
	}

	// SWIPER and ICCARD map one to one, and every other OpenCardType becomes COMMON_RFCARDREADER.
	// The result therefore has one entry per input, and toMask never throws on it. A null array
	// throws NullPointerException when its length is read, and a null element throws in the
	// switch.
	private static ModuleType[] toModuleTypes(OpenCardType[] openCardTypes) {
		ModuleType[] types = new ModuleType[openCardTypes.length];
		for (int i = 0; i < types.length; i++) {
			switch (openCardTypes[i]) {
			case SWIPER:
				types[i] = ModuleType.COMMON_SWIPER;
				break;
			case ICCARD:
				types[i] = ModuleType.COMMON_ICCARDREADER;
				break;
			default:
				types[i] = ModuleType.COMMON_RFCARDREADER;
			}
		}
		return types;
	}

	@ResponseEntity
	public static class SearchCardResponse extends com.newland.me.swipe.read.OpenCardRequest.OpenCardResponse {

		/**
		 * Index 1 follows the inherited readerMask at index 0.
		 */
		@InstructionField(name = "结果类型", index = 1, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
		public int resultType;

		/**
		 * Up to 1024 bytes, read after the one-byte result type.
		 */
		@InstructionField(name = "结果数据", index = 2, maxLen = 1024, serializer = ByteArrayCodec.class)
		public byte[] resultData;

		public ModuleType[] getModuleTypes() {
			return getReaderTypes();
		}

		public int getResultType() {
			return resultType;
		}

		public byte[] getResultData() {
			return resultData;
		}
	}
}
