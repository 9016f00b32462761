/*
 * Builds a printer status query under code 0x1B 0x47 that sends one fixed byte, 'S'. The reply
 * holds a single byte that PrinterStatusCodec decodes into a PrinterStatus. Callers read it
 * through getPrinterStatus.
 */
package com.newland.mpos.payswiff.me.printcommand;

import com.newland.me.codec.ByteCodec;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtypex.codec.EnumCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.command.ResponseDefinition;

@CommandDefinition(code = {0x1B, 0x47}, responseClass = StatusCommand.StatusResponse.class)
public class StatusCommand extends AbstractCommand {

    // The query's whole payload, fixed for every instance.
    @CommandField(codec = ByteCodec.class, description = "", index = 0, maxLength = 1, minLength = 1)
    public byte getStatus = 'S';

    public StatusCommand() {

    }

    // Hands EnumCodec the PrinterStatus class with an empty byte table.
    public static class PrinterStatusCodec extends EnumCodec {
        public PrinterStatusCodec() {
            super(PrinterStatus.class, new byte[][]{});
        }
    }

    /**
     * 打印机状态查询返回
     *
     */
    @ResponseDefinition
    public static class StatusResponse extends AbstractResponse {
        /**
         * One byte at index 0, decoded into the enum by PrinterStatusCodec.
         */
        @CommandField(codec = PrinterStatusCodec.class, description = "", index = 0, maxLength = 1, minLength = 1)
        public PrinterStatus printerStatus;

        /**
         * Returns the decoded status, or null if the field was never filled.
         */
        public PrinterStatus getPrinterStatus() {
            return printerStatus;
        }
    }
}
