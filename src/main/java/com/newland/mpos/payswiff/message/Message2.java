package com.newland.mpos.payswiff.message;

import com.newland.mpos.payswiff.me.message.RestartDevice;

/**
 * The 1D 08 trade message that carries another command; it is {@link RestartDevice} (same code
 * and reply) in the roles the carried commands ask of it.
 */
public class Message2 extends RestartDevice implements com.newland.mtypex.command.Trade, com.newland.mtypex.packet.Response,
		com.newland.mtypex.protocol.InstructionFormat {
}
