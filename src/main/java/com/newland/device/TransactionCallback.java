/*
 * Single-method listener for the device's transaction-timeout notice; it gets no arguments.
 */
package com.newland.device;

/**
 * Told when the device reports that the transaction time set by setTransactionTimeout ran out.
 */
public interface TransactionCallback
{
	void onTransactionTimeout();
}
