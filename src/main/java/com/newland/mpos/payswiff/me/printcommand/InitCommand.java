/*
 * Builds a printer initialise command under code 0x1B 0x49. Its one-byte payload is fixed at 48,
 * and the reply is a response with no fields.
 */
package com.newland.mpos.payswiff.me.printcommand;

import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.command.ResponseDefinition;

@CommandDefinition(code = {0x1B, 0x49}, responseClass = InitCommand.InitResponse.class)
public class InitCommand extends AbstractCommand {

    // Every instance sends the same payload, because the constructor takes no arguments and always
    // sets 48.
    public InitCommand() {
        this.init = 48;
    }

    // Written by IntCodec into a single byte (min and max length 1).
    @CommandField(codec = IntCodec.class, description = "", index = 0, maxLength = 1, minLength = 1)
    public int init;

    @ResponseDefinition
    public static class InitResponse extends AbstractResponse {

    }

}
