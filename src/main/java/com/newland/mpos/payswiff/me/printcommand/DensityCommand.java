/*
 * Builds a print-density command for the printer. It shares the command code 0x1B 0x53 with the
 * font, line-space and word-stock commands, and its leading type byte 0x42 tells it apart from
 * them. The second byte carries the density. The constructor checks the density before it is
 * stored.
 */
package com.newland.mpos.payswiff.me.printcommand;

import com.newland.me.codec.ByteCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.command.ResponseDefinition;

@CommandDefinition(code = {0x1B, 0x53}, responseClass = DensityCommand.DensityResponse.class)
public class DensityCommand extends AbstractCommand {

    // Only values above 0x0F are rejected, with IllegalArgumentException. For example, 15 is
    // stored and 16 throws. No other check is made before the value goes into the one-byte density
    // field.
    public DensityCommand(int deny) {
        if (deny > 0x0F) {
            throw new IllegalArgumentException("density should below to 0x0F!");
        }
        this.density = deny;
    }

    // Sent first (index 0), ahead of the density.
    @CommandField(codec = ByteCodec.class, description = "", index = 0, maxLength = 1, minLength = 1)
    public byte type = 0x42;

    @CommandField(codec = IntCodec.class, description = "", index = 1, maxLength = 1, minLength = 1)
    public int density;

    @ResponseDefinition
    public static class DensityResponse extends AbstractResponse {

    }

}
