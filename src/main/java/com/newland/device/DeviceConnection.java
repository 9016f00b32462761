/*
 * Keeps one shared link to a device over a Transport, sends framed commands and turns the device's
 * replies into CommandResult objects. Calling threads write to the transport and then poll shared
 * volatile fields. A ReaderThread started by connect reads the stream, sets state when a status
 * marker arrives and publishes each parsed reply frame in pendingResult. Before writing,
 * sendCommand, setTransactionTimeout and queryState clear the field they wait on, then sleep-poll
 * until the reader fills it. The flags busy, commandSent and cancelRequested coordinate these
 * calls with cancelCurrentCommand. connect must run first: until then state is DIS_CONNECTED, so
 * every method that writes to the device returns early, throws or does nothing.
 */
package com.newland.device;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.newland.device.util.BCDStringUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DeviceConnection
{
	public static final boolean DEBUG = false;
	/**
	 * Starts with state DIS_CONNECTED and a fresh DefaultTransport; nothing is opened until
	 * connect runs.
	 */
	public DeviceConnection(Context context)
	{
		this.context = context;
		transport = new DefaultTransport();
	}
	
	public static final String logTag = "g";
	/**
	 * Written both by callers, which set it to null just before a write, and by the reader thread,
	 * which fills it when a status marker or reply frame arrives; null means a status is awaited.
	 */
	public volatile ConnectionState state = ConnectionState.DIS_CONNECTED;
	/**
	 * Used by the two-argument sendCommand and as the wait limit for status replies in
	 * setTransactionTimeout and queryState.
	 */
	public static final long DEFAULT_TIMEOUT_SECONDS = 3; // 3 second
	/**
	 * Fallback transaction timeout in seconds, sent when the requested value falls outside 1 to
	 * 3600.
	 */
	public static final int DEFAULT_TIMEOUT =900; //15 minutes
	public Transport transport = null;
	public Context context = null;
	public ReaderThread readerThread;
	public boolean initialized = false;
	
	/**
	 * One-byte frame pieces; the reader compares its marker buffer against startMarkerBytes to
	 * spot a reply frame and rebuilds the frame from these parts.
	 */
	public static final byte[] startMarkerBytes = {2};
    public static final byte[] separatorBytes = {47};
    public static final byte[] endMarkerBytes = {3};
    public static final int startMarkerLength = startMarkerBytes.length;
    public static final int separatorLength = separatorBytes.length;
    public static final int endMarkerLength = endMarkerBytes.length;
    /**
     * A reply whose data begins with these two bytes gets ResultCode.CONTINUE, so sendCommand
     * passes it to the callback and keeps waiting.
     */
    public static final byte[] ackCodeBytes = {(byte)0x30, (byte) 0x38};
	
	/**
	 * Latest reply published by the reader thread and taken by sendCommand; null means no reply is
	 * waiting.
	 */
	public CommandResult pendingResult = null;
	public TransactionCallback transactionCallback = null;

	/**
	 * busy is set once the device accepts a command and cleared when sendCommand returns;
	 * commandSent marks a write whose status is still awaited; cancelRequested asks a waiting
	 * sendCommand to stop and is cleared by whichever side acts on it.
	 */
	public volatile boolean busy = false;
	public volatile boolean cancelRequested = false;
	public volatile boolean commandSent = false;
    public static final int MODE_ONE = 1;
	public static final int MODE_ONE_ALIAS = MODE_ONE;
	public static final int MODE_TWO = 2;
	public static final int MODE_TWO_ALIAS = MODE_TWO;
	public static final int MODE_TWO_SECOND_ALIAS = MODE_TWO;
	public static DeviceConnection instance = null;
    /**
     * Set by setTransactionTimeout or a transaction-start marker; cleared by end, complete or
     * timeout markers and by disconnect.
     */
    public boolean holdingTransaction = false;
    
    private void releaseResources()
    {
    }

	/**
	 * Returns null for a null context without creating anything; otherwise creates the instance on
	 * the first call and returns that same one afterwards, ignoring any later context.
	 */
	public static synchronized DeviceConnection getInstance(Context context)
	{
		if(context == null)
		{
			return null;
		}
		if (instance == null)
		{
			instance = new DeviceConnection(context);
		}
		return instance;
	}
    /**
     *
     * @param commandData  command body        命令
     * @param timeout      time                 超时时间
     * @param timeUnit     time unit             单位
     * @param resultCallback     call back                       回调函数
     * Function : send command to device synchronously
     * @return command execute result
     */
    public CommandResult sendCommand(final CommandData commandData, final long timeout,
                                                  final TimeUnit timeUnit, final ResultCallback resultCallback)
    {
        // Rejects a missing command or unit and any timeout under one millisecond; for example,
        // 500 microseconds converts to 0 ms and fails here.
        if(commandData == null || timeUnit == null
                || timeUnit.toMillis(timeout)<1)
        {
            return new CommandResult(state,ResultCode.FAILED, null,
                    new Throwable("Parameter is not currect!"));
        }
        if(!isConnected())
        {
            return new CommandResult(state,ResultCode.FAILED, null,
                    new Throwable("Device not connected to service!"));
        }
        CommandResult result = null;
        // One deadline, begin plus timeOut, covers every phase: waiting out a busy caller, the
        // status reply, the resends while the device is busy, and the final reply.
        long begin = (new Date()).getTime();
        final long timeOut = timeUnit.toMillis(timeout);
        // The lock serialises callers only until the device accepts the command; the reply wait
        // runs outside it, so a second caller then spins in the busy loop below.
        synchronized (this)
        {
        	int waitCnt = 20;//wait DeviceConnection is busy 200ms then ensure device status
        	while((this.busy || this.cancelRequested)&&(waitCnt-- > 0))
            {
        		SystemClock.sleep(10);
            }
        	// waitCnt is reused so the busy loops log once every 30 sleeps, about every 900 ms at
        	// 30 ms each.
        	waitCnt = 0;
        	// While another command is in flight, this returns when the link drops or the deadline
        	// passes and leaves busy untouched, since that flag belongs to the other call.
        	while (busy)
			{
        		if(!isConnected())
                {
                    return new CommandResult(state,ResultCode.USER_CANCEL, null,
                            new Throwable("K21 disconnected!"));
                }
				if(System.currentTimeMillis()-begin >= timeOut)
				{
					return new CommandResult(ConnectionState.CMD_INVOKE, ResultCode.FAILED, null, 
							new Throwable("K21 is busy!"));
				}
				SystemClock.sleep(30);
				if((waitCnt++)%30==0)
            		Log.d(logTag, "cmd_invoke");
			}
            byte[] commandBytes = commandData.getData();
            // a package starts with STX (0x02) and has ETX (0x03) before its checksum
            if(commandBytes == null || commandBytes.length<2
                    || commandBytes[0] != 2
                    || commandBytes[commandBytes.length-2] != 3 )
            {
            	busy = false;
                return new CommandResult(state,ResultCode.PACKAGE_ERROR, null,
                        new Throwable("Data is not currect!"));
            }
            boolean prepared = false;
            // resend the command as long as the device reports it is busy
            while(isConnected())
            {
	            try
	            {
					// Both fields are cleared before the write, so the loop below waits for the
					// reader thread to report a status for this write.
					pendingResult = null;
	            	state = null;
	                transport.write(commandBytes);
	                // While commandSent is true, queryState answers CMD_INVOKE without writing, so
	                // it cannot clear the state this loop is waiting on.
	                commandSent = true;
	                // Every exit from this wait clears busy and commandSent so later calls are not
	                // blocked; a cancel request is consumed here as well.
	                while(state==null)
				    {
	                	if(!isConnected())
	                    {
	                    	busy=false;
	                    	commandSent = false;
	                        return new CommandResult(state,ResultCode.USER_CANCEL, null,
	                                new Throwable("K21 disconnected!"));
	                    }
	                	if(cancelRequested)
	        			{
	                		busy=false;
	                    	commandSent = false;
	            			cancelRequested = false;
	            			return new CommandResult(ConnectionState.CMD_INVOKE, ResultCode.USER_CANCEL, null, 
	            					new Throwable("K21 usercancel!"));
	        					
	        			}
	        			if(System.currentTimeMillis()-begin >= timeOut)
	        			{
	        				busy=false;
	                    	commandSent = false;
	        				return new CommandResult(ConnectionState.CMD_INVOKE, ResultCode.FAILED, null, 
	        						new Throwable("Device is not prepared!"));
	        			}
	    				SystemClock.sleep(5);
				    }
	            }
	            catch (IOException e)
	            {
	                e.printStackTrace();
	                busy = false;
	                commandSent = false;
	                // Reports the last known state, or CMD_INVOKE when no status had arrived
	                // before the write failed.
	                return new CommandResult(state==null?ConnectionState.CMD_INVOKE:state,ResultCode.FAILED, null, e);
	            }
			    // Any status other than the two busy ones counts as acceptance; for example,
			    // PREPARED or HOLD_TRANSACTION sets busy and leaves the loop to wait for the
			    // reply.
			    if(state != ConnectionState.BUSY && state != ConnectionState.BUSY_IN_TRANSACTION)
			    {
				    commandSent = false;
				    busy = true;
				    prepared = true;
				    break;
			    }
			    //device still busy after send command
        		if(cancelRequested)
    			{
    				busy=false;
                	commandSent = false;
        			cancelRequested = false;
        			return new CommandResult(ConnectionState.CMD_INVOKE, ResultCode.USER_CANCEL, null, 
        					new Throwable("K21 usercancel!"));
    					
    			}
    			if(System.currentTimeMillis()-begin >= timeOut)
    			{
    				busy=false;
                	commandSent = false;
    				return new CommandResult(state, ResultCode.FAILED, null, 
    						new Throwable("Device is not prepared!"));
    			}
    			// A busy device gets the same bytes again after a 30 ms pause, until it accepts
    			// them, a cancel arrives or the deadline passes.
    			SystemClock.sleep(30);
    			if((waitCnt++)%30==0)
            		Log.d(logTag, "cmd_busy");
            }
            // Reached only when the resend loop ended because the link dropped before any status
            // was accepted.
            if(!prepared)
            {
                return new CommandResult(state,ResultCode.USER_CANCEL, null,
                        new Throwable("K21 disconnected!"));
            }
        }
	    // Outside the lock, this polls pendingResult every 2 ms. CONTINUE replies go to
	    // resultCallback and the wait goes on; any other status ends it.
	    while(true)
        {
			if(!isConnected())
            {
            	busy=false;
                return new CommandResult(state,ResultCode.USER_CANCEL, null,
                        new Throwable("K21 disconnected!"));
            }
    		if(cancelRequested)
			{
				busy=false;
    			cancelRequested = false;
    			return new CommandResult(state, ResultCode.USER_CANCEL, null, 
    					new Throwable("K21 usercancel!"));
					
			}
			result = pendingResult;
			if(result != null)
			{
				if(result.getStatus() != ResultCode.CONTINUE)
				{
					pendingResult = null;
					break;
				}
				// Cleared before the callback so a reply the reader thread publishes while the
				// callback runs is kept for the next pass.
				pendingResult = null;
				if(resultCallback != null)
				{
					resultCallback.onResult(result);
				}
			}
			else {
				SystemClock.sleep(2);//wait for 2ms
			}
			
			// The deadline is checked after the reply, so a final reply taken in this pass wins
			// over a timeout, while a timeout after a CONTINUE reply discards it.
			if(System.currentTimeMillis()-begin >= timeOut)//timeout
			{
				result = null;
				break;
			}
        }
	    // On timeout the device is told to cancel, and a reply published during the following 30
	    // ms is discarded rather than left for the next call.
	    if(result == null)
	    {
	   	    result = new CommandResult(ConnectionState.PREPARED, ResultCode.FAILED, null,
				new Throwable("Time out!"));
		    cancelCurrentCommand();
		    // after sleep 30MS continue to read return data form device
		    SystemClock.sleep(30);
		    pendingResult = null;
	    }
        // busy is released only here, after the final reply or the timeout, which is what holds
        // other callers in the busy loop until now.
        busy = false;
	    return result;
    }

	/**
	 *Function : Send command to device synchronously
	 * @param commandData
	 * @param resultCallback
	 * @return execute result
	 */
	public CommandResult sendCommand(final CommandData commandData, ResultCallback resultCallback)
	{
		// Applies DEFAULT_TIMEOUT_SECONDS, three seconds, as the overall limit.
		return sendCommand(commandData, DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS, resultCallback);
	}
	
	/**
	 *Function : set transaction time out , unit is second
	 * @param timeout
	 * @throws DeviceException2 
	 */
	public void setTransactionTimeout(final long timeout, final TimeUnit timeUnit, final TransactionCallback transactionCallback)
			throws DeviceException2
	{
		// Fails fast when disconnected or while a command holds busy, because both this call and
		// that command wait on the shared state field.
		if(!isConnected())
		{
			throw new DeviceException2(state,"Device is not connected ,pleasy check device status！");
		}
		if(busy)
		{
			throw new DeviceException2(ConnectionState.CMD_INVOKE,"K21 is busy!");
		}
		try
		{
			// Stored before the write; the reader thread invokes it later when a
			// transaction-timeout marker arrives.
			this.transactionCallback = transactionCallback;
			// Converted to whole seconds and clamped: 0 or anything above 3600 becomes
			// DEFAULT_TIMEOUT, while 2 minutes gives 120.
			int timeOut = (int)timeUnit.toSeconds(timeout);
			Log.d(logTag,"{timeOut}"+timeOut);
			if(timeOut<1||timeOut>60*60)
			{
				timeOut = DEFAULT_TIMEOUT;
			}
			// Seconds go out big-endian in two bytes: 900 is 0x0384, so highByte is 0x03 and
			// lowByte 0x84; 3600 is the largest value allowed and fits.
			byte highByte = (byte) ((timeOut & 0xFF00)>>8);
			byte lowByte = (byte) (timeOut & 0xFF);
			// Only the first byte of SET_TRANSACTION_TIMEOUT is used, followed by the two timeout
			// bytes, written without the STX/ETX framing that sendCommand checks for.
			byte[] timeoutCommand = 
				{Commands.SET_TRANSACTION_TIMEOUT[0],highByte,lowByte};
			ConnectionState lastState = state;
			state = null;
			transport.write(timeoutCommand);
			// Polls until the reader thread sets a state; if no status arrives within
			// DEFAULT_TIMEOUT_SECONDS the earlier state is kept and this throws.
			long waitBegin = System.currentTimeMillis();
			while (state==null)
			{
				if(System.currentTimeMillis()-waitBegin >= TimeUnit.SECONDS.toMillis(DEFAULT_TIMEOUT_SECONDS))
				{
					state = lastState;
					throw new DeviceException2(ConnectionState.CMD_INVOKE,"K21 no response!");
				}
				SystemClock.sleep(5);
			}
		// The timeout bytes have already gone out when this throws. Only a non-busy status while
		// no transaction is held marks the transaction as held.
		if (state == ConnectionState.BUSY||state == ConnectionState.BUSY_IN_TRANSACTION||
            holdingTransaction == true)
        {
        	// busy in cmd or trade can't set tradeTime out
        	throw new DeviceException2(state,"K21 is busy, try latter！");
        }
        else
        {
            holdingTransaction = true;
        }

        }catch (IOException e)
			{
				e.printStackTrace();
				// A write failure marks the link CONNECT_FAILED, so isConnected turns false and
				// later calls fail until connect runs again.
				state = ConnectionState.CONNECT_FAILED;
				throw new DeviceException2(state,e.getMessage());
			}
	}
	
	public boolean isConnected()
	{
		// Every state except the three failure states counts as connected, including null, which
		// means a status is being awaited.
		return state != ConnectionState.DIS_CONNECTED
                && state != ConnectionState.SECURITY_ATTACK
                && state != ConnectionState.CONNECT_FAILED;
	}

	public synchronized void connect() throws DeviceException2
	{
		// Does nothing when already connected. An open result of -2 or -1 maps to SECURITY_ATTACK
		// or CONNECT_FAILED, and any other value counts as success.
		if(!isConnected())
		{
			try
			{
				int ret = transport.open(context);
				if(ret == -2)
				{
					state = ConnectionState.SECURITY_ATTACK;
					throw new DeviceException2(state, "Device security attack! Need clear security！");
				}
				else if(ret == -1)
				{
					state = ConnectionState.CONNECT_FAILED;
					throw new DeviceException2(state, "Device connect abnoramlity!Try to reboot device!");
				}
				state = ConnectionState.PREPARED;

                // A fresh ReaderThread is started on each successful connect; it is what fills
                // state and pendingResult after each write.
                readerThread = new ReaderThread();
                readerThread.setRunning(true);
                readerThread.start();
			} catch (IOException e)
			{
				e.printStackTrace();
				state = ConnectionState.CONNECT_FAILED;
				throw new DeviceException2(state, "Device connect abnoramlity!Try to reboot device!");
			}
		}
	}
	
	public synchronized void disconnect()
	{
		// Order matters: the reader is stopped and any command cancelled before CLOSE is written,
		// and the transport is reset while the link still counts as connected, because
		// resetTransport does nothing once state is DIS_CONNECTED.
		if(isConnected())
		{
			try
			{
				Log.d(logTag, "close start");
				// This only asks the reader loop to stop; the thread is not joined, so it may
				// finish its current read after this returns.
				readerThread.setRunning(false);
				readerThread = null;
				cancelCurrentCommand();
				transport.write(Commands.CLOSE);
				resetTransport();
				SystemClock.sleep(100);
				transport.close();
				state = ConnectionState.DIS_CONNECTED;
				holdingTransaction = false;
				busy = false;
				SystemClock.sleep(100);
			} catch (IOException e)
			{
				e.printStackTrace();
				state = ConnectionState.CONNECT_FAILED;
			} finally
			{
				// Whatever happened, the finally block leaves the link DIS_CONNECTED with no
				// transaction and busy cleared, overriding the CONNECT_FAILED set in the catch.
				state = ConnectionState.DIS_CONNECTED;
				holdingTransaction = false;
				busy = false;
				Log.d(logTag, "close end");
			}
		}
	}
	
	public void resetTransport()
	{
		// Skipped when not connected; an IOException from reset is only printed.
		if(isConnected())
		{
			try {
				transport.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public ConnectionState queryState()
	{
		if(isConnected())
		{
			try {
                // While a command is pending, this answers CMD_INVOKE without writing, so the
                // query does not clear the state that sendCommand is waiting on.
                if (this.busy == true || this.commandSent == true)
                {
                    return ConnectionState.CMD_INVOKE;
                }
                else
                {
                    ConnectionState lastState = state;
                    state = null;
                    transport.write(Commands.QUERY_STATE);
                    // Polls, like setTransactionTimeout, until the reader thread reports a state
                    // or DEFAULT_TIMEOUT_SECONDS pass, in which case the earlier state is kept.
                    long waitBegin = System.currentTimeMillis();
                    while (state == null)
                    {
                        if (System.currentTimeMillis() - waitBegin >= TimeUnit.SECONDS.toMillis(DEFAULT_TIMEOUT_SECONDS))
                        {
                            state = lastState;
                            break;
                        }
                        SystemClock.sleep(5);
                    }
                }

            } catch (IOException e) {
				e.printStackTrace();
				state = ConnectionState.CONNECT_FAILED;
			}
		}
		// When disconnected, returns the stored failure state; after a silent timeout, returns the
		// state from before the query.
		return state;
	}
	
	public void endTransaction() throws DeviceException2 
	{
		// Writes END_TRANSACTION only while connected and holding a transaction.
		// holdingTransaction is cleared by the reader when an end or complete marker comes back,
		// not here.
		if(!isConnected())
			return;
		if (!holdingTransaction)// not busy in trade
			return;
		try {
			transport.write(Commands.END_TRANSACTION);
		} catch (Exception e) {
			// Any exception, not only IOException, marks the link CONNECT_FAILED and is not
			// rethrown.
			e.printStackTrace();
			state = ConnectionState.CONNECT_FAILED;
		}
	}
	
	/**
	 * Function: cancel current send command
	 */
	public void cancelCurrentCommand()
	{
		try {
			if(!isConnected())
				return;
			// A waiting sendCommand polls this flag and clears it when it gives up, which is what
			// ends the wait loop below.
			cancelRequested = true;
			if (this.busy)// is busy in send cmd ,we need waiting
			{
				Log.d(logTag,"cancel... wait sendCmd");
				SystemClock.sleep(10);
			}
			transport.write(Commands.CANCEL);
            // With nothing in flight, the CANCEL write is all that is needed, and finally clears
            // the flag at once.
            if (this.busy == false && this.commandSent == false) {
                return;
            }
            int loopCount = 0;
            // Waits up to 22 sleeps of 50 ms, about 1.1 s, for sendCommand to consume the request;
            // either way finally clears it.
            while (cancelRequested == true) {
                SystemClock.sleep(50);
                if (loopCount++ > 20)// time out about 1 second,still can't get cancel
                // success response,so
                // we do nothing just return
                {
                    return;
                }
            }
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			cancelRequested = false;
		}
	}

	/**
	 * Reads the transport input until setRunning(false) and reports to callers only through state,
	 * pendingResult, holdingTransaction and transactionCallback.
	 */
	private class ReaderThread extends Thread
	{
		public boolean running = false;

		public void setRunning(boolean running)
		{
			this.running = running;
		}

		@Override
		public void run()
		{
			super.run();
			// Reads one frame or status marker per pass; an IOException or TimeoutException
			// after the marker drops that frame and hunting for the next marker resumes.
			while (running)
			{
				try
				{
					//Read commands bytes
					byte [] startMarker = new byte[getStartMarker().length];
					//read command marker
					while (running)
					{
						// A marker is recognised on the check after the read that filled the
						// buffer; each Commands constant is compared over the full marker length.
						if (Arrays.equals(startMarker, getStartMarker()))
							break;
						if (Arrays.equals(startMarker, Commands.HOLD_TRANSACTION))
							break;
						if(Arrays.equals(startMarker, Commands.TRANSACTION_START))
							break;
						if (Arrays.equals(startMarker, Commands.TRANSACTION_END))
							break;
						if(Arrays.equals(startMarker, Commands.TRANSACTION_COMPLETE))
							break;
						if (Arrays.equals(startMarker, Commands.BUSY_IN_TRANSACTION))
							break;
						if(Arrays.equals(startMarker, Commands.TRANSACTION_TIMEOUT))
							break;
						
						if (Arrays.equals(startMarker, Commands.BUSY))
							break;
						if (Arrays.equals(startMarker, Commands.CANCELLED))
							break;
						if (Arrays.equals(startMarker, Commands.PREPARED))
							break;
						if (Arrays.equals(startMarker, Commands.CONNECT_FAILED))
							break;
						if (Arrays.equals(startMarker, Commands.SECURITY_ATTACK))
							break;		
						try
						{
							// Any read failure, including a 10 ms timeout with no input, is
							// ignored and the hunt continues.
							transport.read(startMarker, readTimeout, timeUnit);
						} catch (Exception e)
						{
							continue;
						}
					}
					// stopped while hunting: the buffer holds no marker, so nothing is read as a frame
					if (!running)
						break;
					
					// Status markers only update the shared fields and then go back to hunting,
					// because they carry no frame body.
					if(Arrays.equals(startMarker, Commands.HOLD_TRANSACTION))
					{
						state = ConnectionState.HOLD_TRANSACTION;
						continue ;
					}
					if(Arrays.equals(startMarker, Commands.TRANSACTION_START))
					{
						 //started a transaction
						holdingTransaction = true ;
						state = ConnectionState.HOLD_TRANSACTION;
						continue ;
					}
					if(Arrays.equals(startMarker, Commands.TRANSACTION_END)||
							Arrays.equals(startMarker, Commands.TRANSACTION_COMPLETE))
					{
						holdingTransaction = false;
						continue;
					}
					if(Arrays.equals(startMarker, Commands.BUSY_IN_TRANSACTION))
					{
						state = ConnectionState.BUSY_IN_TRANSACTION;
						continue ;
					}
					if(Arrays.equals(startMarker, Commands.TRANSACTION_TIMEOUT))
					{
						holdingTransaction = false;
						// The callback runs on this reader thread, so a slow callback delays
						// reading of further input.
						if(transactionCallback != null)
						{
							transactionCallback.onTransactionTimeout();
						}
						Log.d(logTag,"transaction time out ................");
						continue ;
					}
					if(Arrays.equals(startMarker, Commands.PREPARED))
					{
						state= ConnectionState.PREPARED;
						continue ;
					}
					if(Arrays.equals(startMarker, Commands.BUSY))
					{
						state = ConnectionState.BUSY;
						continue;
					}
					if(Arrays.equals(startMarker, Commands.CONNECT_FAILED))
					{
						state = ConnectionState.CONNECT_FAILED;
						continue ;
					}
					if(Arrays.equals(startMarker, Commands.SECURITY_ATTACK))
					{
						state = ConnectionState.SECURITY_ATTACK;
						continue ;
					}
				//start command response package
					state = ConnectionState.PREPARED;
					pendingResult = null;
					response = new CommandResult();
					response.setStatus(ResultCode.SUCCESS);
					// A cancel marker is published as a USER_CANCEL reply with no data.
					if(Arrays.equals(startMarker, Commands.CANCELLED))
					{
						response.setStatus(ResultCode.USER_CANCEL);
						response.setState(ConnectionState.PREPARED);
						pendingResult = response;
						continue;
					}
					//Read response length
					byte[] responseBodyLengthBytes = new byte[2];
					getTransport().read(responseBodyLengthBytes, readTimeout, timeUnit);
					// The two length bytes are decoded as four BCD digits; the value counts the
					// command bytes, separator, status byte and data together.
					int responseBodyLength = BCDStringUtil.parseBcd(responseBodyLengthBytes, responseBodyLengthBytes.length*2);
					//Read command bytes
					byte[] commandBytes = new byte[2];
					getTransport().read(commandBytes, readTimeout, timeUnit);
						//Read separator
					byte[] separatorBytes = new byte[getSeparatorLength()];
					getTransport().read(separatorBytes, readTimeout, timeUnit);
					//Read execute status bytes
					byte[] executeStatusBytes = new byte[1];
					getTransport().read(executeStatusBytes, readTimeout, timeUnit);
					//Read response data bytes
					int responseDataLength = responseBodyLength - commandBytes.length
					                 			 - getSeparatorLength() - executeStatusBytes.length;
					// With a body length of 10, the data is 10 - 2 - 1 - 1 = 6 bytes. A value of 3
					// gives -1 and is published as PACKAGE_ERROR, leaving the rest of the frame to
					// the marker hunt.
					if(responseDataLength < 0)
					{
						response.setStatus(ResultCode.PACKAGE_ERROR);
						response.setState(ConnectionState.PREPARED);
						pendingResult = response;
						continue;
					}
					byte[] responseDataBytes = new byte[responseDataLength];
					getTransport().read(responseDataBytes, readTimeout, timeUnit);
					byte[] ackCodeCheckBytes = new byte[2];
					// Data beginning with ackCodeBytes marks an intermediate reply; data shorter
					// than two bytes stays SUCCESS.
					if(responseDataBytes.length >= ackCodeCheckBytes.length)
					{
						System.arraycopy(responseDataBytes, 0, ackCodeCheckBytes, 0, ackCodeCheckBytes.length);
						if(Arrays.equals(ackCodeCheckBytes, getAckCodeBytes()))
						{
							response.setStatus(ResultCode.CONTINUE);
						}
					}
					//Read ETX
					byte[] endMarkerBytes = new byte[getEndMarkerBytes().length];
					// The end marker and checksum are read and copied into the frame but not
					// compared against anything.
					getTransport().read(endMarkerBytes, readTimeout, timeUnit);

					//Read checksum
					byte[] checksumBytes = new byte[1];
					getTransport().read(checksumBytes, readTimeout, timeUnit);

					//Create new command response bytes
					byte[] responseBytes = new byte[startMarker.length + responseBodyLengthBytes.length
                	                               + commandBytes.length  + separatorBytes.length
                                                   + executeStatusBytes.length + responseDataBytes.length
                                                   + endMarkerBytes.length + checksumBytes.length];
			    	// Rebuilds the frame in wire order, so getData returns it from STX through
			    	// checksum: 5 bytes plus the body length, for example 15 bytes for a body of
			    	// 10.
			    	int posi = 0;
			    	//Copy STX
			    	System.arraycopy(startMarker, 0, responseBytes, posi, startMarker.length);
			    	posi += startMarker.length;

			    	//Copy length
			    	System.arraycopy(responseBodyLengthBytes, 0, responseBytes, posi, responseBodyLengthBytes.length);
			    	posi += responseBodyLengthBytes.length;
			    	
			    	//Copy command
			    	System.arraycopy(commandBytes, 0, responseBytes, posi, commandBytes.length);
			    	posi += commandBytes.length;

			    	//Copy split
			    	System.arraycopy(separatorBytes, 0, responseBytes, posi, separatorBytes.length);
			    	posi += separatorBytes.length;

			    	//Copy evalute status bytes
			    	System.arraycopy(executeStatusBytes, 0, responseBytes, posi, executeStatusBytes.length);
			    	posi += executeStatusBytes.length;

			    	//Copy response data
			    	System.arraycopy(responseDataBytes, 0, responseBytes, posi, responseDataBytes.length);
			    	posi += responseDataBytes.length;

			    	//Copy ETX
			    	System.arraycopy(endMarkerBytes, 0, responseBytes, posi, endMarkerBytes.length);
			    	posi += endMarkerBytes.length;

			    	//Copy checksum
			    	System.arraycopy(checksumBytes, 0, responseBytes, posi, checksumBytes.length);

			    	response.setState(ConnectionState.PREPARED);
			    	response.setData(responseBytes);
			    	// Published last, so sendCommand only ever sees a finished result; if no one
			    	// takes it before the next frame starts, the reset above drops it.
			    	pendingResult = response;
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (TimeoutException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Per-read limit for every transport.read, both while hunting for markers and inside a
		 * frame.
		 */
		public int readTimeout = 10;//10 milliseconds
		/**
		 * A new object is made for each frame, so a result already published is never changed
		 * afterwards.
		 */
		public CommandResult response;
		public TimeUnit timeUnit = TimeUnit.MILLISECONDS;
	}

	private static byte[] getStartMarker()
	{
		return startMarkerBytes;
	}
	
	/**
	 * The reader reads through this accessor, while the outer methods write through the field
	 * directly.
	 */
	private Transport getTransport()
	{
		return transport;
	}
	
	private static int getSeparatorLength()
	{
		return separatorLength;
	}
	
	private static byte[] getAckCodeBytes()
	{
		return ackCodeBytes;
	}
	
	private static byte[] getEndMarkerBytes()
	{
		return endMarkerBytes;
	}
}
