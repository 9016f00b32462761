/*
 * States of the device link; isConnected treats three of them as disconnected.
 */
package com.newland.device;

public enum ConnectionState
{
	DIS_CONNECTED,
	SECURITY_ATTACK,
	CONNECT_FAILED,
	PREPARED,
	BUSY,
	BUSY_IN_TRANSACTION,
	HOLD_TRANSACTION,
	CMD_INVOKE
}
