/*
 * Each call hands back a CommandFuture whose isSuccess and getError report how it went.
 */
package com.newland.mtypex.core;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandFuture;

/**
 * Sends a command to the device and gives back its response.
 */
public interface DeviceTransport {

	CommandFuture execute(AbstractCommand command);
}
