/*
 * Manages at most one device connection as a process-wide singleton, moving connState through
 * NOT_INIT, DISCONNCECTED, CONNECTING, CONNECTED and DISCONNECTING. init stores the driver and
 * parameters, and connect asks the driver for a device. disconnect hands teardown to a
 * DisconnectThread, and destroy waits for that thread and returns to NOT_INIT. Every state check
 * and change under a lock synchronizes on the static logger. Close events from the driver reset
 * the state and are forwarded to closeListener on a new thread.
 */
package com.newland.mpos.payswiff.me.manager;

import android.content.Context;
import android.os.Handler;

import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;

public class ConnectionManager implements DeviceManager
{
	public DeviceDriver driver;
	public DeviceConnParams connParams;
	public Context context;
	public DeviceEventListener<ConnectionCloseEvent> closeListener;
	/**当前管理的设备，任意时刻至多一台*/
	public Device device;
	public static ConnectionManager instance;
	public static DeviceLogger logger = DeviceLoggerFactory
			.getLogger(ConnectionManager.class);
	/**
	 * connect proceeds only from DISCONNCECTED, which init sets, so init must come first.
	 */
	public DeviceConnState connState = DeviceConnState.NOT_INIT;
	public final static DeviceManager getInstance()
	{
		// Same monitor as every state change, so concurrent first calls create only one instance.
		synchronized (logger)
		{
			if (instance == null)
			{
				instance = new ConnectionManager();
			}
		}
		return instance;
	}

	/**
	 * Destroys the device only if the state is still DISCONNECTING. The finally block sets
	 * DISCONNCECTED even when destroy throws.
	 */
	private class DisconnectThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				synchronized (logger)
				{
					if (connState == DeviceConnState.DISCONNECTING
							&& ConnectionManager.this.device != null)
					{
						device.destroy();
						device = null;
					}
				}

			} catch (Exception e)
			{
				logger.error("failed to disconnect!", e);
			} finally
			{
				connState = DeviceConnState.DISCONNCECTED;
			}
		}
	}
	public DisconnectThread disconnectThread;

	/**
	 * 不能抛出异常，所以只记录日志。
	 */
	private void startDisconnect(Throwable e)
	{

		synchronized (logger)
		{
			// Only a live or connecting connection can start a teardown. From any other state the
			// call logs and does nothing.
			if (connState != DeviceConnState.CONNECTED
					&& connState != DeviceConnState.CONNECTING)
			{
				logger.info("not expected state to disconnect!" + connState);
				return;
			}
			connState = DeviceConnState.DISCONNECTING;
		}
		disconnectThread = new DisconnectThread();
		disconnectThread.start();
		try
		{
			// Waits at most 300 ms and then returns even if the device is still being destroyed.
			// destroy joins the thread fully.
			disconnectThread.join(300);
		} catch (InterruptedException e1)
		{
		}
	}

	@Override
	public void connect() throws Exception
	{
		synchronized (logger)
		{
			if (DeviceConnState.DISCONNCECTED!=connState)
			{
				logger.info("not expected state to connect!" + connState);
				return;
			}
			connState = DeviceConnState.CONNECTING;
		}
		try
		{
			Device connected = driver.connect(context, connParams,
					new DeviceEventListener()
					{
						@Override
						public void onEvent(DeviceEvent event,
								final Handler handler)
						{
							onClose((ConnectionCloseEvent) event, handler);
						}

						private void onClose(ConnectionCloseEvent event,
								final Handler handler)
						{
							if (event.isSuccess())
							{
								logger.info("user to disconnect device!");
							} else
							{
								logger.error(
										"device try to disconnect!meeting error!",
										event.getException());
							}
							synchronized (logger)
							{
								// Only a connection that is up or still connecting is cleared here. During
								// DISCONNECTING the DisconnectThread owns the cleanup.
								if (ConnectionManager.this.connState == DeviceConnState.CONNECTED
										|| ConnectionManager.this.connState == DeviceConnState.CONNECTING)
								{
									ConnectionManager.this.connState = DeviceConnState.DISCONNCECTED;
									ConnectionManager.this.device = null;
								}
							}
							Runnable runnable = new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										closeListener.onEvent(event, handler);
									} catch (Exception e)
									{
										logger.error(
												"failed to process disconnect event!",
												e);
									}
								}
							};
							// The listener runs on a fresh thread outside the lock, and any
							// exception it throws is only logged.
							new Thread(runnable).start();
						}

                        @Override
                        public Handler getUIHandler()
                        {
                            return closeListener.getUIHandler();
                        }
                    });
			// Set under the lock, and only if no disconnect or close event came during the connect call.
			synchronized (logger)
			{
				if (connState == DeviceConnState.CONNECTING)
				{
					device = connected;
					connState = DeviceConnState.CONNECTED;
				} else if (connected != null)
				{
					// A device returned after the state moved on is destroyed instead of being
					// kept.
					connected.destroy();
				}
			}
		} catch (Exception e)
		{
			// A failed connect moves to DISCONNECTING before the exception is rethrown.
			startDisconnect(e);
			throw e;
		}
	}

	@Override
	public void disconnect()
	{
		startDisconnect(null);
	}

	/**注意本方法不会抛出异常，在异常情况下会记录日志*/
	@Override
	public void destroy()
	{
		startDisconnect(null);
		try
		{
			if (disconnectThread != null)
			{
				disconnectThread.join();
				disconnectThread = null;
			}
		} catch (InterruptedException e)
		{

		}
		finally
		{
			// These resets run even if the join was interrupted, so destroy always ends in
			// NOT_INIT with no driver.
			device = null;
			driver = null;
			connParams = null;
			context = null;
			connState = DeviceConnState.NOT_INIT;
		}
	}

	@Override
	public void init(Context context, String driverClassName,
			DeviceConnParams connParams,
			DeviceEventListener<ConnectionCloseEvent> closeListener)
	{
		DeviceDriver driver;
		try
		{
			Class<DeviceDriver> driverClass = (Class<DeviceDriver>) Class
					.forName(driverClassName);
			if (driverClass != null)
			{
				// Needs a public no-argument constructor. Any failure is rethrown as
				// DeviceRTException with code -100.
				driver = driverClass.newInstance();

			}else
			{
				throw new DeviceRTException(-100, "driver class not found!"+driverClassName);
			}

		} catch (Exception e)
		{
			throw new DeviceRTException(-100,
					"create driver failed!" + driverClassName, e);
		}
		init(context, driver, connParams, closeListener);
	}

	@Override
	public void init(Context context, DeviceDriver driver,
			DeviceConnParams connParams,
			DeviceEventListener<ConnectionCloseEvent> closeListener)
	{
		// destroy clears any earlier connection and returns to NOT_INIT, so a used manager can be
		// initialised again.
		destroy();
		synchronized (logger)
		{
			if (connState != DeviceConnState.NOT_INIT)
			{
				logger.info("not expected state to init!" + connState);
				return;
			}
			this.driver = driver;
			this.connParams = connParams;
			this.context = context;
			this.closeListener = closeListener;
			this.connState = DeviceConnState.DISCONNCECTED;
		}
	}

	@Override
	public Device getDevice()
	{
		return device;
	}

	@Override
	public DeviceManager.DeviceConnState getDeviceConnState()
	{
		return connState;
	}

	@Override
	public int getDriverMajorVersion()
	{
		// With no driver, before init or after destroy, both version getters return 0.
		return driver != null ? driver.getMajorVersion() : 0;
	}

	@Override
	public int getDriverMinorVersion()
	{
		return driver != null ? driver.getMinorVersion() : 0;
	}

}
