/*
 * Builds a print-density command under code 0x1B 'S', which the line-spacing, word-stock and
 * font-setting commands in this package also use. A fixed type byte at index 0 sets it apart from
 * the line-spacing and word-stock commands, and the density follows as one byte. The reply carries
 * no fields.
 */
package com.newland.printer;

import com.newland.me.codec.ByteCodec;
import com.newland.device.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(commandCode = {0x1B, 'S'}, responseClass = DensityCommand.DensityResponse.class)
public class DensityCommand extends AbstractCommand {
    // The constant 0x42 is sent first and picks this sub-command; LineSpaceCommand and
    // WordStockCommand put other constants in the same position under the same code.
    @InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
    public byte type = 0x42;
    @InstructionField(description = "", index = 1, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int density;
    
    public DensityCommand(int density) {
        // Any value above 15 throws IllegalArgumentException before the field is set, so a
        // constructed command never holds a larger density.
        if (density > 15) {
            throw new IllegalArgumentException("density should below to 0x0F!");
        }
        this.density = density;
    }
    
    @ResponseEntity
    public static class DensityResponse extends CommandResponse {
    }
}
