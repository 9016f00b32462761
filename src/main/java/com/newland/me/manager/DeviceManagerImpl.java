/*
 * Manages one device connection as a process-wide singleton, with the logger object doubling as
 * the lock for the singleton and for state changes. The state moves from NOT_INIT to DISCONNCECTED
 * on init, to CONNECTING and CONNECTED on connect, and through DISCONNECTING back to DISCONNCECTED
 * on disconnect or a driver close event. init must precede connect, and init itself calls destroy
 * first, which tears down any connection and returns everything to NOT_INIT. Teardown runs on a
 * DisconnectThread; disconnect waits for it at most 300 ms, while destroy waits until it finishes.
 * Close events from the driver update the state and are then forwarded to the caller's listener on
 * a new thread.
 */
package com.newland.me.manager;

import android.content.Context;
import android.os.Handler;

import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;

/**
 * <p>File：DeviceManagerImpl.java</p>
 * <p>Comments：设备实例管理接口实现</p>
 *
 */
public class DeviceManagerImpl implements DeviceManager {

    /**
     * Also used as the monitor for lazy singleton creation and for every guarded state transition
     * below.
     */
    public static DeviceLogger logger = DeviceLoggerFactory
            .getLogger(DeviceManagerImpl.class);

    /**
     * The instance is created at most once under the logger lock; later calls return the same
     * object.
     */
    public static final DeviceManager getInstance() {
        synchronized (logger) {
            if (instance == null) {
                instance = new DeviceManagerImpl();
            }
        }
        return instance;
    }

    /**
     * Starts as NOT_INIT; connect requires DISCONNCECTED, which only init sets from NOT_INIT.
     */
    public DeviceConnState connState = DeviceConnState.NOT_INIT;

    public static DeviceManagerImpl instance;

    public DeviceDriver driver;

    public DeviceConnParams connParams;

    public Context context;

    public Device device;

    public DeviceEventListener<ConnectionCloseEvent> connCloseListener;

    public void disconnect() {
        disconnectInternal(null);
    }

    /**
     * Only CONNECTED or CONNECTING may move to DISCONNECTING; in any other state it logs and
     * returns without starting a thread, so disconnectThread keeps its previous value.
     */
    private void disconnectInternal(Throwable cause) {
        synchronized (logger) {
            if (connState != DeviceConnState.CONNECTED
                    && connState != DeviceConnState.CONNECTING) {
                logger.info("not expected state to disconnect!" + connState);
                return;
            }
            connState = DeviceConnState.DISCONNECTING;
        }
        // Teardown runs on its own thread and the join waits at most 300 ms, so disconnect can
        // return while device.destroy is still running; an interrupt during the wait is ignored.
        disconnectThread = new DisconnectThread();
        disconnectThread.start();
        try {
            disconnectThread.join(300);
        } catch (InterruptedException ignore) {
        }
    }

    public void init(Context context, DeviceDriver deviceDriver,
                     DeviceConnParams connParams,
                     DeviceEventListener<ConnectionCloseEvent> connCloseListener) {
        // Runs destroy first, so re-initialising drops any previous device, driver and parameters
        // and resets the state to NOT_INIT before the check below.
        destroy();

        synchronized (logger) {
            if (connState != DeviceConnState.NOT_INIT) {
                logger.info("not expected state to init!" + connState);

                return;
            }

            this.driver = deviceDriver;

            this.connParams = connParams;

            this.context = context;
            this.connCloseListener = connCloseListener;

            // The manager is now ready for connect, which accepts only this state.
            connState = DeviceConnState.DISCONNCECTED;
        }
    }

    public Device getDevice() {
        return device;
    }

    public DeviceConnState getDeviceConnState() {
        return connState;
    }

    /**
     * Returns 0 when no driver is set, which is the case before init and after destroy.
     */
    public int getDriverMajorVersion() {
        DeviceDriver driver = this.driver;
        if (driver != null) {
            return driver.getMajorVersion();
        } else {
            return 0;
        }
    }

    public int getDriverMinorVersion() {
        DeviceDriver driver = this.driver;
        if (driver != null) {
            return driver.getMinorVersion();
        } else {
            return 0;
        }
    }

    private class DisconnectThread extends Thread {

        /**
         * Destroys the device only if the state is still DISCONNECTING and a device exists; the
         * finally block sets DISCONNCECTED whatever happens, including when device.destroy throws.
         */
        public void run() {
            try {
                synchronized (logger) {
                    if (connState == DeviceConnState.DISCONNECTING
                            && device != null) {
                        device.destroy();
                        device = null;
                    }
                }
            } catch (Exception e) {
                logger.error("failed to disconnect!", e);
            } finally {
                connState = DeviceConnState.DISCONNCECTED;
            }
        }

    }

    public DisconnectThread disconnectThread;

    /**
     * Starts a disconnect if one is allowed, waits without a time limit for the teardown thread,
     * then clears the device, driver, parameters and context and returns to NOT_INIT.
     */
    public void destroy() {
        disconnectInternal(null);

        try {
            if (disconnectThread != null) {
                // Unlike disconnect, this join has no timeout, so destroy blocks until
                // device.destroy has returned.
                disconnectThread.join();
                disconnectThread = null;
            }
        } catch (InterruptedException e) {
        } finally {
            // In finally so the fields and state are reset even if the join is interrupted.
            device = null;
            driver = null;
            connParams = null;
            context = null;

            connState = DeviceConnState.NOT_INIT;
        }

    }

    /**
     * Connects only from DISCONNCECTED; in any other state it logs and returns without throwing.
     */
    public void connect() throws Exception {
        synchronized (logger) {
            if (DeviceConnState.DISCONNCECTED != connState) {
                logger.info("not expected state to connect!" + connState);
                return;
            }
            // CONNECTING is set under the lock, but driver.connect runs outside it, so disconnect
            // or a close event may change the state while the connection is being made.
            connState = DeviceConnState.CONNECTING;
        }
        try {
            Device connected = driver.connect(context, connParams,
                    new DeviceEventListener<ConnectionCloseEvent>() {
                        @Override
                        public Handler getUIHandler() {
                            // The UI handler comes from the caller's listener, so close events are
                            // delivered on whatever handler the caller supplies.
                            return connCloseListener.getUIHandler();
                        }

                        public void handleClose(
                                final ConnectionCloseEvent connEvent,
                                final Handler handler) {
                            // A successful close event is logged as a user-requested disconnect;
                            // otherwise the event's exception is logged.
                            if (connEvent.isSuccess()) {
                                logger.info("user to disconnect device!");
                            } else {
                                logger.error(
                                        "device try to disconnect!meeting error!",
                                        connEvent.getException());
                            }
                            synchronized (logger) {
                                // Only a connection that is up or still connecting is marked closed
                                // here. During DISCONNECTING the state is left to the teardown thread.
                                if (connState == DeviceConnState.CONNECTED
                                        || connState == DeviceConnState.CONNECTING) {

                                    connState = DeviceConnState.DISCONNCECTED;
                                    device = null;
                                }
                            }
                            // The caller's listener runs on a new thread, outside the lock and
                            // outside the thread that delivered the close event; exceptions it
                            // throws are logged and not passed on.
                            new Thread(new Runnable() {

                                public void run() {
                                    try {
                                        connCloseListener.onEvent(connEvent,
                                                handler);

                                    } catch (Exception e) {
                                        logger.error(
                                                "failed to process disconnect event!",
                                                e);
                                    }

                                }
                            }).start();
                        }

                        @Override
                        public void onEvent(ConnectionCloseEvent event, Handler handler) {
                            handleClose(event, handler);
                        }

                    });

            // Set under the lock, and only if no disconnect or close event came during the connect call.
            synchronized (logger) {
                // If disconnect or a close event moved the state away from CONNECTING during
                // driver.connect, the new device is destroyed instead of stored, so no device is
                // kept in a state that is not CONNECTED.
                if (connState == DeviceConnState.CONNECTING) {
                    device = connected;
                    connState = DeviceConnState.CONNECTED;
                } else if (connected != null) {
                    connected.destroy();
                }
            }
        } catch (Exception e) {
            // On failure the CONNECTING state becomes DISCONNECTING and the teardown thread then
            // sets DISCONNCECTED, allowing connect to be retried; the original exception is still
            // thrown to the caller.
            disconnectInternal(e);
            throw e;
        }
    }

    /**
     * Loads the driver class by name and instantiates it with its no-argument constructor; any
     * failure becomes a DeviceRTException with code -100 that keeps the cause.
     */
    public void init(Context context, String driverClass,
                     DeviceConnParams connParams,
                     DeviceEventListener<ConnectionCloseEvent> connCloseListener) {
        DeviceDriver deviceDriver;
        /**
         * 反射取得设备驱动类
         */
        try {
            Class<?> cls = Class.forName(driverClass);
            if (null == cls) {
                throw new DeviceRTException(
                        -100,
                        "driver class not found!" + driverClass);
            }
            deviceDriver = (DeviceDriver) cls.newInstance();
        } catch (Exception e) {
            throw new DeviceRTException(
                    -100,
                    "create driver failed!" + driverClass, e);
        }
        // From here it follows the same path as init with a driver instance, including the destroy
        // that runs first.
        init(context, deviceDriver, connParams, connCloseListener);
    }
}
