/*
 * Builds a print command, code 0x1B 'P', that carries the data to print together with MAC
 * parameters taken from a PrintContext. The constructor stores the print type and the data, and
 * calls configureMac, which fills the algorithm byte, key index, working key and MAC data
 * according to the context's MAC algorithm. The reply holds a two-byte result that
 * PrinterResultCodec maps to a PrinterResult, which getPrintResult returns.
 */
package com.newland.printer;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.me.codec.ByteCodec;
import com.newland.device.codec.IntegerSerializer;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrintMacCheckType;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.Alignment;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.serializer.EnumFieldSerializer;

import java.util.Arrays;

@CommandEntity(commandCode = {0x1B, 'P'}, responseClass = MacCommand.MacResponse.class)
public class MacCommand extends AbstractCommand{
	
	// One of four print-type byte values callers can pass to the constructor; PRINT_TYPE_Z,
	// PRINT_TYPE_J and PRINT_TYPE_BACKQUOTE below are the others.
	public static final byte PRINT_TYPE_M = (byte)'M';
	
    public static final byte PRINT_TYPE_Z = (byte)'Z';
    
    public static final byte PRINT_TYPE_J = (byte)'J';
    
    public static final byte PRINT_TYPE_BACKQUOTE = (byte)'`';
    
    @InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
    public byte printType;
    @InstructionField(description = "", index = 1, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
    public byte algorithm;
    // Declared before keytIndex but numbered 3, while keytIndex is numbered 2. The annotation
    // indexes, not the declaration order, number the fields. The key holds up to 24 bytes and is
    // empty when no MAC is used.
    @InstructionField(description = "工作密钥(密文)", index = 3, maxLen = 24, serializer = ByteArraySerializer.class)
    public byte[] workingKey;
    @InstructionField(description = "", index = 2, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int keytIndex;
    // Exactly 8 bytes, right-aligned; configureMac fills it in every branch that does not throw.
    @InstructionField(description = "MAC DATA", index = 4, maxLen = 8, minLen = 8, alignment = Alignment.RIGHT, serializer = ByteArraySerializer.class)
    public byte[] macData;
    // Variable length up to 9999 bytes with no minimum.
    @InstructionField(description = "Data", index = 5, maxLen = 9999, serializer = ByteArraySerializer.class)
    public byte[] data;

    // configureMac runs before the data is assigned, so an unsupported algorithm throws before
    // data is stored. printContext must be non-null because configureMac calls getAlgorithm on it.
    public MacCommand(byte printType, PrintContext printContext, byte[] data) {
        this.printType = printType;
        configureMac(printContext);
        this.data = data;
    }

    @ResponseEntity
    public static class MacResponse extends CommandResponse {
        @InstructionField(description = "", index = 0, maxLen = 2, minLen = 2, serializer = PrinterResultCodec.class)
        public PrinterResult printResult;

        public PrinterResult getPrintResult() {
            return printResult;
        }
    }
    
    public static class PrinterResultCodec extends EnumFieldSerializer {
        public PrinterResultCodec() {
            // Eleven two-byte codes built from ASCII digit characters, used for the two-byte
            // printResult field of the reply.
            super(PrinterResult.class, new byte[][] { 
                    { '0', '0' },
                    { '0', '1' },
                    { '0', '2' },
                    { '0', '4' },
                    { '0', '8' },
                    { '4', '0' },
                    { '8', '0' },
                    { '4', '1' },
                    { '4', '2' },
                    { '4', '3' },
                    { '3', '5' },
            		});
        }
    }

    private void configureMac(PrintContext printContext) {
        // With no MAC, every MAC field gets a placeholder: algorithm 0xFF, eight 0xFF bytes of MAC
        // data, key index 0 and an empty working key. The 8-byte macData field therefore still has
        // its declared length.
        if (printContext.getAlgorithm() == PrintMacCheckType.MAC_NONE) {
            algorithm = (byte)0xFF;
            macData = new byte[8];
            Arrays.fill(macData, (byte)-1);
            keytIndex = 0;
            workingKey = new byte[0];
        } else if(printContext.getAlgorithm() == PrintMacCheckType.MAC_X99) {
        	algorithm = 0x00;
        	macData = printContext.getMacData();
            keytIndex = printContext.getWorkingKey().getIndex();
            workingKey = printContext.getWorkingKey().getWk();
        } else {
            throw new UnsupportedOperationException("not support mac algorithm:" + printContext.getAlgorithm());
        }
    }
}
