/*
 * Sets line spacing through the shared 0x1B 'S' command. The first payload byte, 'E', picks the
 * spacing setting, and the second byte is the spacing value.
 */
package com.newland.me.printer2;

import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(command = {0x1B, 'S'}, response = LineSpacing.LineSpacingResponse.class)
public class LineSpacing extends AbstractCommand {

	// There is no range check; the value goes straight into a one-byte field.
	public LineSpacing(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	// This is the selector byte. PrintDensity and WordStock send the same 0x1B 'S' command with
	// 'B' and 'D' here instead.
	@InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
	public byte type = 'E';

	@InstructionField(description = "", index = 1, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
	public int lineSpace;

	@ResponseEntity
	public static class LineSpacingResponse extends AbstractResponse {

	}

}
