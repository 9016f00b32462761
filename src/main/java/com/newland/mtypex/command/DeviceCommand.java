package com.newland.mtypex.command;

/**
 * Command base under the name this dialect uses; the engine is {@link com.newland.mtypex.PacketCodec}.
 */
public abstract class DeviceCommand extends AbstractCommand {
}
