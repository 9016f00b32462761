/*
 * Selects the printer word stock through the shared 0x1B 'S' command, sending selector byte 'D'
 * and then one byte for the WordStockType.
 */
package com.newland.me.printer2;

import com.newland.me.codec.ByteCodec;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.codec.AbstractIntegerishEnumCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(command = {0x1B, 'S'}, response = WordStock.WordStockResponse.class)
public class WordStock extends AbstractCommand {

	// Stores the type without a null check.
	public WordStock(WordStockType wordStockType) {
		this.wordStockType = wordStockType;
	}

	// The selector 'D' picks the word stock setting among the 0x1B 'S' settings.
	@InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
	public byte type = 'D';

	@InstructionField(description = "", index = 1, maxLen = 1, minLen = 1, serializer = WordStockTypeCodec.class)
	public WordStockType wordStockType;

	// Lists the one-byte codes '1' and '2' for the WordStockType enum.
	public static class WordStockTypeCodec extends AbstractIntegerishEnumCodec {

		public WordStockTypeCodec() {
			super(WordStockType.class, new byte[][]{{'1'}, {'2'}});
		}
	}

	@ResponseEntity
	public static class WordStockResponse extends AbstractResponse {

	}

}
