/*
 * Callback for typed device events; getUIHandler chooses the thread on which onEvent runs.
 */
package com.newland.mtype.event;

import android.os.Handler;

/**
 * Receives a device's events, on the handler it names or, without one, on the caller's thread.
 */
public interface DeviceEventListener<T extends DeviceEvent> {

	void onEvent(T event, Handler handler);

	Handler getUIHandler();
}
