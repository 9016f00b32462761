/*
 * AbstractCommand implements this by raising a volatile flag.
 */
package com.newland.mtypex.command;

/**
 * A command that can be called off while it waits for its reply.
 */
public interface CancelableCommand {

	void cancel();
}
