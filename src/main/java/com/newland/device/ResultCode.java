/*
 * Plain enum of five outcomes; the declaration order fixes their ordinals.
 */
package com.newland.device;

/**
 * Outcome of one command exchange; CONTINUE marks an intermediate reply.
 */
public enum ResultCode
{
	SUCCESS,
	FAILED,
	USER_CANCEL,
	PACKAGE_ERROR,
	CONTINUE
}
