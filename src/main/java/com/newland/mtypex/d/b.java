package com.newland.mtypex.d;

/**
 * Base of the envelope commands that carry another command inside them.
 */
public abstract class b extends com.newland.mtypex.command.AbstractCommand implements com.newland.mtypex.c.g,
		com.newland.mtypex.protocol.CommandMessage, com.newland.mtypex.instruction.ResponseContainer {
}
