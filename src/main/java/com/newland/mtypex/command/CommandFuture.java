/*
 * CommandResponse implements it, treating success as having no stored error.
 */
package com.newland.mtypex.command;

/**
 * What an executed command gives back: every response object is one.
 */
public interface CommandFuture {

	boolean isSuccess();

	Throwable getError();
}
