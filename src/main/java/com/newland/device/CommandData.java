/*
 * Holds the raw bytes of one command frame, which sendCommand checks and writes to the device.
 */
package com.newland.device;

public class CommandData
{
	public CommandData(byte[] data)
	{
		this.data = data;
	}
	
	public void setData(byte[] data)
	{
		this.data = data;
	}
	
	public byte[] getData()
	{
		return data;
	}
	
	public byte[] data;
}
