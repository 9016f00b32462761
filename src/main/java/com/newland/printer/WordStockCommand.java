/*
 * Selects the word stock through the shared 0x1B 'S' code. A fixed type byte of 0x44 at index 0
 * identifies this sub-command, and the WordStockType follows as one byte written by
 * WordStockTypeCodec. The reply is empty.
 */
package com.newland.printer;

import com.newland.me.codec.ByteCodec;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.serializer.EnumFieldSerializer;

@CommandEntity(commandCode = {0x1B, 'S'}, responseClass = WordStockCommand.WordStockResponse.class)
public class WordStockCommand extends AbstractCommand {
    @InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
    public byte type = 0x44;
    
    @InstructionField(description = "", index = 1, maxLen = 1, minLen = 1, serializer = WordStockTypeCodec.class)
    public WordStockType wordStockType;
    
    // Stores the enum value unchecked; only the type byte before it is fixed.
    public WordStockCommand(WordStockType wordStockType){
    	this.wordStockType = wordStockType;
    }
    
    @ResponseEntity
    public static class WordStockResponse extends CommandResponse {
    }
    
    public static class WordStockTypeCodec extends EnumFieldSerializer {
        public WordStockTypeCodec() {
            // Two one-byte codes, 0x31 and 0x32, used for the wordStockType field at index 1.
            super(WordStockType.class, new byte[][] {
            									{0x31},
                                                {0x32}
                    });
        }
    }
}
