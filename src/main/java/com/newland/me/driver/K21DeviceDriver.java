/*
 * Connects to the secure processor. connect gets the DeviceConnection for the context, opens it
 * and wraps it in a K21Device that owns the close listener. The version getters report 1.0.
 */
package com.newland.me.driver;

import android.content.Context;

import com.newland.device.DeviceConnection;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

/**
 * Driver for the terminal's secure processor: DeviceManagerImpl.init names this class, and connect
 * opens the DeviceConnection link and hands back the device whose modules talk over it.
 */
public class K21DeviceDriver implements DeviceDriver {

    public static final int MAJOR_VERSION = 1;
    public static final int MINOR_VERSION = 0;

    @Override
    public Device connect(Context context, DeviceConnParams params,
                          DeviceEventListener<ConnectionCloseEvent> closeListener) throws Exception {
        // params is not read; the link comes entirely from the context.
        DeviceConnection connection = DeviceConnection.getInstance(context);
        // Any failure to open the link propagates out of connect, and then no device is created.
        connection.connect();
        return new K21Device(connection, closeListener);
    }

    @Override
    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    @Override
    public int getMinorVersion() {
        return MINOR_VERSION;
    }
}
