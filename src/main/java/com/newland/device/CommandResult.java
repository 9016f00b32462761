/*
 * Mutable holder for the outcome of one command. It carries the ResultCode status, the connection
 * state reported with it, the raw reply frame and an optional Throwable describing a failure. The
 * fields are public, so they can be set directly or through the setters.
 */
package com.newland.device;

public class CommandResult
{
	public CommandResult()
	{
		
	}
	
	public CommandResult(ConnectionState state,ResultCode status, byte[] data, Throwable t)
	{
		this.status = status;
		this.state = state;
		this.data = data;
		this.error = t;
	}
	
	public void setStatus(ResultCode status)
	{
		this.status = status;
	}
	
	public void setState(ConnectionState state)
	{
		this.state = state;
	}
	
	public ConnectionState getState()
	{
		return state;
	}
    
    public void setError(Throwable error)
    {
    	this.error = error;
    }
    
    public void setData(byte [] data)
    {
    	this.data =data;
    }
    
    public byte[] getData()
    {
    	return data;
    }

	public ResultCode getStatus()
	{
		return status;
	}

	public Throwable getError()
	{
		return error;
	}
	public ResultCode status;
	public ConnectionState state;
	public byte[] data;
	public Throwable error;
}
