/*
 * Queries printer status with command 0x1B 'G' followed by the fixed byte 'S'. PrinterStatusCodec
 * decodes the one-byte reply into a PrinterStatus enum, which is read back through
 * getPrinterStatus.
 */
package com.newland.me.printer2;

import com.newland.me.codec.ByteCodec;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.codec.AbstractIntegerishEnumCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(command = {0x1B, 'G'}, response = GetPrinterStatus.StatusResponse.class)
public class GetPrinterStatus extends AbstractCommand {


	public GetPrinterStatus() {
	}

	// This is a fixed sub-command byte that no constructor argument sets, so every new request
	// starts with 'S'.
	@InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
	public byte getStatus = 'S';

	@ResponseEntity
	public static class StatusResponse extends AbstractResponse {

        /**
         * The reply holds exactly one byte, which this codec turns into a PrinterStatus constant.
         */
        @InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = PrinterStatusCodec.class)
        public PrinterStatus printerStatus;

        public PrinterStatus getPrinterStatus() {
            return printerStatus;
        }
	}

	// Uses an empty byte table, unlike the codecs in PaperThrow and WordStock, which list explicit
	// codes.
	public static class PrinterStatusCodec extends AbstractIntegerishEnumCodec {

		public PrinterStatusCodec() {
			super(PrinterStatus.class, new byte[][]{});
		}
	}

}
