/*
 * Contract for managing a single device. The caller initializes it with a driver, given either by
 * class name or as an instance, together with connection parameters and a close listener. The
 * caller then connects, uses getDevice, and disconnects or destroys it. getDeviceConnState reports
 * the current point in that life cycle.
 */
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

/**
 * Holds the one device the app talks to: init with a driver, connect, use, disconnect.
 */
public interface DeviceManager {

    /**
     * Life cycle of the managed connection.
     */
    enum DeviceConnState {
        /**
         * State before either init has run.
         */
        NOT_INIT,
        /**
         * Constant name kept as spelled; it is the state before connect and after disconnect.
         */
        DISCONNCECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    /**
     * Names the driver by class name instead of passing an instance.
     */
    void init(Context context, String driverClass, DeviceConnParams connParams,
              DeviceEventListener<ConnectionCloseEvent> connCloseListener);

    void init(Context context, DeviceDriver deviceDriver, DeviceConnParams connParams,
              DeviceEventListener<ConnectionCloseEvent> connCloseListener);

    /**
     * Declared to throw any Exception, so callers must handle connection failures.
     */
    void connect() throws Exception;

    void disconnect();

    void destroy();

    Device getDevice();

    DeviceConnState getDeviceConnState();

    /**
     * Major version of the driver that was set at init.
     */
    int getDriverMajorVersion();

    int getDriverMinorVersion();
}
