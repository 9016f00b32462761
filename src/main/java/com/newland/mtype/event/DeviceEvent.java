/*
 * The one thing every device event exposes is its name.
 */
package com.newland.mtype.event;

/**
 * Something a device reports to a listener.
 */
public interface DeviceEvent {

	String getEventName();
}
