/*
 * Combines the Device and DeviceSession views with the two send paths every module uses: a
 * blocking execute that returns the reply future, and an asynchronous one that feeds events to a
 * listener.
 */
package com.newland.mtypex;

import com.newland.mtype.Device;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.command.CommandFuture;
import com.newland.mtypex.device.DeviceSession;

import java.util.concurrent.TimeUnit;

/**
 * The connected device as its modules see it: it sends their commands and gives back the replies.
 * A command the device or the link did not carry out comes back as a future whose isSuccess() is
 * false and whose getError() says why.
 */
public interface DeviceContext extends Device, DeviceSession {

	/**
	 * BaseDeviceModule.checkResponse turns a failed future returned here into an exception.
	 */
	CommandFuture execute(Object command, long timeout, TimeUnit unit);

	/**
	 * Sends the command on another thread; each intermediate reply and then the final one go
	 * through the builder to the listener.
	 */
	void executeAsync(Object command, long timeout, TimeUnit unit, DeviceEventListener listener,
			DeviceEventSupport.EventBuilder builder);
}
