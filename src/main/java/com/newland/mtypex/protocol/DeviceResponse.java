package com.newland.mtypex.protocol;

/**
 * The result of a command under the name this dialect uses.
 */
public interface DeviceResponse extends com.newland.mtypex.command.CommandFuture {
}
