/*
 * Sends the printer initialization command 0x1B 'I' with a single fixed byte, 0x30, and expects a
 * reply with no fields.
 */
package com.newland.me.printer2;

import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(command = {0x1B, 'I'}, response = PrinterInit.PrinterInitResponse.class)
public class PrinterInit extends AbstractCommand {

	// The constructor takes no arguments, so every instance starts with the same 0x30 payload
	// byte.
	public PrinterInit() {
		init = 0x30;
	}

	@InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
	public int init = 0x30;

	@ResponseEntity
	public static class PrinterInitResponse extends AbstractResponse {

	}

}
