package com.newland.mtypex.c;

/**
 * The same command result under the name this package's callers import.
 */
public interface CommandFuture extends com.newland.mtypex.command.CommandFuture {
}
