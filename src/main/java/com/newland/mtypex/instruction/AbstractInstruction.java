package com.newland.mtypex.instruction;

/**
 * Command base under the name this dialect uses; the engine is {@link com.newland.mtypex.PacketCodec}.
 */
public abstract class AbstractInstruction extends com.newland.mtypex.command.AbstractCommand {
}
