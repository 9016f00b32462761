package com.newland.mtypex.command;

/**
 * Command base under the name this dialect uses; the 1D 08 trade message is one, which is why it is a Message.
 */
public abstract class BasicCommand extends com.newland.mtypex.command.AbstractCommand implements com.newland.mtypex.protocol.Message, com.newland.mtypex.message.DeviceMessage {
}
