/*
 * An exception that carries the connection state alongside its message; the state is set at
 * construction and read back through getState.
 */
package com.newland.device;

/**
 * Failure of the link to the secure processor, with the connection state it left.
 */
public class DeviceException2 extends Exception
{
	public ConnectionState state;

	public DeviceException2(ConnectionState state, String message)
	{
		super(message);
		this.state = state;
	}

	public ConnectionState getState()
	{
		return state;
	}
}
