package com.newland.mtypex.device;

/**
 * Command base under the name this dialect uses; the engine is {@link com.newland.mtypex.PacketCodec}.
 */
public abstract class AbstractCommand extends com.newland.mtypex.command.AbstractCommand {
}
