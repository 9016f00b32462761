/*
 * Builds a line-spacing command under the shared 0x1B 'S' code. A fixed type byte of 69 at index 0
 * picks this sub-command, and the spacing follows as one byte. The reply is empty.
 */
package com.newland.printer;

import com.newland.me.codec.ByteCodec;
import com.newland.device.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(commandCode = {0x1B, 'S' }, responseClass = LineSpaceCommand.LineSpaceResponse.class)
public class LineSpaceCommand extends AbstractCommand{
	
	@InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
	public byte type = 69;
	
	@InstructionField(description = "", index = 1, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
	public int lineSpace;

    // The spacing is stored unchecked, even though the field is declared exactly one byte long
    // (minLen and maxLen 1).
    public LineSpaceCommand(int lineSpace) {
		this.lineSpace = lineSpace;
	}

    @ResponseEntity
    public static class LineSpaceResponse extends CommandResponse {
    }
}
