/*
 * Builds a line-spacing command under the shared code 0x1B 0x53. The payload is the type byte 0x45
 * followed by the spacing, each one byte long. The reply carries no fields.
 */
package com.newland.mpos.payswiff.me.printcommand;

import com.newland.me.codec.ByteCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.command.ResponseDefinition;

@CommandDefinition(code = {0x1B, 0x53}, responseClass = LineSpaceCommand.LineSpaceResponse.class)
public class LineSpaceCommand extends AbstractCommand {
    // The spacing is stored unchecked. It must fit the one-byte field declared below, since
    // nothing here limits it.
    public LineSpaceCommand(int lineSpace) {
        super();
        this.lineSpace = lineSpace;
    }

    // Type byte (index 0) that sets line spacing apart from the other commands using 0x1B 0x53.
    @CommandField(codec = ByteCodec.class, description = "", index = 0, maxLength = 1, minLength = 1)
    public byte type = (byte) 0x45;

    @CommandField(codec = IntCodec.class, description = "", index = 1, maxLength = 1, minLength = 1)
    public int lineSpace;

    @ResponseDefinition
    public static class LineSpaceResponse extends AbstractResponse {

    }

}
