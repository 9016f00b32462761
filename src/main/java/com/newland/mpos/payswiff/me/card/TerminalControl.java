/*
 * Declares a command with a fixed two-byte code and no fields, whose Payload reply carries nothing
 * beyond what CommandResponse provides.
 */
package com.newland.mpos.payswiff.me.card;

import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.command.BaseCommand;

@CommandEntity(code = { (byte)0xd1, 0x02 }, response = TerminalControl.Payload.class)
public class TerminalControl extends BaseCommand {

    @ResponseEntity
    public static class Payload  extends CommandResponse {

    }
}
