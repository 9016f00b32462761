/*
 * Routes createMessage through a(), so a subclass overrides a(), and both return null otherwise.
 */
package com.newland.mtypex.d;

import com.newland.mtypex.c.g;

/**
 * Command base whose envelope hook is named a().
 */
public abstract class a extends com.newland.mtypex.command.AbstractCommand {

	public g a() {
		return null;
	}

	@Override
	public Object createMessage() {
		return a();
	}
}
