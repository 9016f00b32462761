/*
 * Sets print density through the shared 0x1B 'S' command, sending selector byte 'B' followed by
 * the density value.
 */
package com.newland.me.printer2;

import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(command = {0x1B, 'S'}, response = PrintDensity.PrintDensityResponse.class)
public class PrintDensity extends AbstractCommand {

	public PrintDensity(int density) {
		// Values above 0x0F are rejected, so a non-negative density stays within 0 to 15. Negative
		// values are not checked here.
		if (density > 0x0F) throw new IllegalArgumentException("density should below to 0x0F!");
		this.density = density;
	}

	@InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
	public byte type = 'B';

	@InstructionField(description = "", index = 1, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
	public int density;

	@ResponseEntity
	public static class PrintDensityResponse extends AbstractResponse {

	}
}
