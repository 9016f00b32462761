package com.newland.mtypex.request;

/**
 * Command base under the name this dialect uses; the engine is {@link com.newland.mtypex.PacketCodec}.
 */
public abstract class CommandRequest extends com.newland.mtypex.command.DeviceCommand {
}
