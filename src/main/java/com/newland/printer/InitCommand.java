/*
 * Builds the printer initialisation command, code 0x1B 'I', whose single one-byte parameter is the
 * fixed value 0x30. The reply carries no fields.
 */
package com.newland.printer;

import com.newland.device.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(commandCode = {0x1B, 'I'}, responseClass = InitCommand.InitResponse.class)
public class InitCommand extends AbstractCommand {
    @InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int init = 0x30;
    
	// Takes no arguments, so every instance carries the same value; the field is public, so it can
	// still be reassigned before sending.
	public InitCommand() {
		this.init = 0x30;
	}

	@ResponseEntity
    public static class InitResponse extends CommandResponse {
    }
}
