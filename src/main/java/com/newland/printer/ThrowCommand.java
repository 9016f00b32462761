/*
 * Builds a paper-feed command, code 0x1B 'F', from a ThrowType that ThrowTypeCodec writes as one
 * byte, followed by a one-byte distance. The reply is empty.
 */
package com.newland.printer;

import com.newland.device.codec.IntegerSerializer;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.serializer.EnumFieldSerializer;

@CommandEntity(commandCode = {0x1B, 'F'}, responseClass = ThrowCommand.ThrowResponse.class)
public class ThrowCommand extends AbstractCommand {
    
    // The BY_LINE initialiser is always overwritten by the only constructor, so the value sent is
    // whatever the caller passes.
    @InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = ThrowTypeCodec.class)
    public ThrowType throwType = ThrowType.BY_LINE;
    
    @InstructionField(description = "", index = 1, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int distance;

    // Both arguments are stored unchecked; the distance is declared as a single byte.
    public ThrowCommand(ThrowType throwType, int distance) {
        this.throwType = throwType;
        this.distance = distance;
    }

    @ResponseEntity
    public static class ThrowResponse extends CommandResponse {
    }
    
    public static class ThrowTypeCodec extends EnumFieldSerializer {
        public ThrowTypeCodec() {
            // Two one-byte codes, 'L' and 'S', used for the ThrowType field at index 0.
            super(ThrowType.class, new byte[][] { { 'L' }, { 'S' } });
        }
    }
}
