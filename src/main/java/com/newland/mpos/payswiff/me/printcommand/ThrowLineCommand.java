/*
 * Builds a paper-feed command under code 0x1B 0x46. The payload is a one-byte feed type followed
 * by a one-byte distance. ThrowTypeCodec maps the ThrowType enum onto its byte. The reply carries
 * no fields.
 */
package com.newland.mpos.payswiff.me.printcommand;

import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtypex.codec.EnumCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.command.ResponseDefinition;

@CommandDefinition(code = {0x1B, 0x46}, responseClass = ThrowLineCommand.ThrowLineResponse.class)
public class ThrowLineCommand extends AbstractCommand {

    // The BY_LINE default never survives construction, because the only constructor always
    // overwrites it, even with null.
    @CommandField(codec = ThrowTypeCodec.class, description = "", index = 0, maxLength = 1, minLength = 1)
    public ThrowType throwType = ThrowType.BY_LINE;

    // Written by IntCodec into one byte. No range check is made here.
    @CommandField(codec = IntCodec.class, description = "", index = 1, maxLength = 1, minLength = 1)
    public int distance;

    // Stores both values unchecked.
    public ThrowLineCommand(ThrowType type, int dis) {
        this.throwType = type;
        this.distance = dis;
    }

    // Gives EnumCodec two one-byte codes, 0x4C and 0x53, to pair with ThrowType values.
    public static class ThrowTypeCodec extends EnumCodec {
        public ThrowTypeCodec() {
            super(ThrowType.class, new byte[][]{{0x4C}, {0x53}});
        }
    }

    // No fields, so nothing is read back from the reply.
    @ResponseDefinition
    public static class ThrowLineResponse extends AbstractResponse {
    }

}
