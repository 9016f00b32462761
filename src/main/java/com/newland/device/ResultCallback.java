/*
 * Single-method listener, so a lambda or anonymous class can take each intermediate reply.
 */
package com.newland.device;

/**
 * Receives the intermediate replies (data starting with the ack code) of a command in progress.
 */
public interface ResultCallback
{
	void onResult(CommandResult result);
}
