/*
 * Feeds paper with command 0x1B 'F', sending a one-byte throw type and then a one-byte distance.
 */
package com.newland.me.printer2;

import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.codec.AbstractIntegerishEnumCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(command = {0x1B, 'F'}, response = PaperThrow.PaperThrowResponse.class)
public class PaperThrow extends AbstractCommand {

	// distance is not range checked here, so it must fit in the one-byte field.
	public PaperThrow(ThrowType type, int distance) {
		this.throwType = type;
		this.distance = distance;
	}

	// The BY_LINE default is always overwritten, because the only constructor assigns throwType
	// from its argument, even when that argument is null.
	@InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = ThrowTypeCodec.class)
	public ThrowType throwType = ThrowType.BY_LINE;

	@InstructionField(description = "", index = 1, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
	public int distance;

	@ResponseEntity
	public static class PaperThrowResponse extends AbstractResponse {

	}

	// Lists two one-byte codes, 'L' and 'S', for the ThrowType enum.
	public static class ThrowTypeCodec extends AbstractIntegerishEnumCodec {

		public ThrowTypeCodec() {
			super(ThrowType.class, new byte[][]{{'L'}, {'S'}});
		}
	}
}
