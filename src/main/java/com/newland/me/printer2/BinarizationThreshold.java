/*
 * Builds the printer command 0x1B 'U', which carries a single binarization threshold byte. The
 * framework encodes the annotated threshold field, and the reply maps to a response type with no
 * fields.
 */
package com.newland.me.printer2;

import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(command = {0x1B, 'U'}, response = BinarizationThreshold.BinarizationThresholdResponse.class)
public class BinarizationThreshold extends AbstractCommand {

	@InstructionField(description = "二值化的阀值", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
	public int threshold;

	public BinarizationThreshold(int threshold) {
		// Only values above 0xFF are rejected, so a positive threshold fits the one-byte field.
		// Negative values pass this check unchanged.
		if (threshold > 0xFF) throw new IllegalArgumentException("density should below to 0x0F!");
		this.threshold = threshold;
	}

	@ResponseEntity
	public static class BinarizationThresholdResponse extends AbstractResponse {

	}
}
