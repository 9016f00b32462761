/*
 * Builds a word-stock selection command under the shared code 0x1B 0x53. The payload is the type
 * byte 0x44 followed by a WordStockType byte from WordStockTypeCodec. The reply has no fields.
 */
package com.newland.mpos.payswiff.me.printcommand;

import com.newland.me.codec.ByteCodec;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtypex.codec.EnumCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.command.ResponseDefinition;

@CommandDefinition(code = {0x1B, 0x53}, responseClass = WordStockCommand.WordStockResponse.class)
public class WordStockCommand extends AbstractCommand {

    // Stores the type as given, with no null check.
    public WordStockCommand(WordStockType wordStockType) {
        super();
        this.wordStockType = wordStockType;
    }

    // Type byte (index 0) that marks this command among those sharing 0x1B 0x53.
    @CommandField(codec = ByteCodec.class, description = "", index = 0, maxLength = 1, minLength = 1)
    public byte type = 0x44;

    // Encoded as one byte by WordStockTypeCodec.
    @CommandField(codec = WordStockTypeCodec.class, description = "", index = 1, maxLength = 1, minLength = 1)
    public WordStockType wordStockType;

    @ResponseDefinition
    public static class WordStockResponse extends AbstractResponse {

    }

    // Gives EnumCodec two one-byte codes, 0x31 and 0x32, to pair with WordStockType values.
    public static class WordStockTypeCodec extends EnumCodec {

        public WordStockTypeCodec() {
            super(WordStockType.class, new byte[][]{{0x31}, {0x32}});
        }

    }
}
