/*
 * Queries printer status with code 0x1B 'G' and a single fixed request byte 'S'.
 * PrinterStatusCodec decodes the one-byte reply into a PrinterStatus, which getPrinterStatus
 * returns.
 */
package com.newland.printer;

import com.newland.me.codec.ByteCodec;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.serializer.EnumFieldSerializer;

@CommandEntity(commandCode = {0x1B, 'G'}, responseClass = StatusCommand.StatusResponse.class)
public class StatusCommand extends AbstractCommand {
	
	// Fixed at 'S'. The class declares no constructor, so every instance sends this value unless
	// the public field is reassigned.
	@InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
    public byte getStatus = 'S';
	
	@ResponseEntity
	public static class StatusResponse extends CommandResponse {
		@InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = PrinterStatusCodec.class)
		public PrinterStatus printerStatus;

		public PrinterStatus getPrinterStatus() {
			return printerStatus;
		}
	}
	
	// Gives EnumFieldSerializer the PrinterStatus class and its byte table for the one-byte
	// printerStatus field of the reply.
	public static class PrinterStatusCodec extends EnumFieldSerializer {
        public PrinterStatusCodec() {
            super(PrinterStatus.class, new byte[][] {
                    });
        }
    }
}
