/*
 * Base for device events: it holds the source object and the event name, both fixed at
 * construction.
 */
package com.newland.mtype.event;

/**
 * An event with its source and name.
 */
public abstract class AbstractDeviceEvent implements DeviceEvent {

	private final Object source;

	private final String eventName;

	/**
	 * Subclasses in this SDK pass a fixed name such as "connection.close", and the source may be
	 * null.
	 */
	public AbstractDeviceEvent(Object source, String eventName) {
		this.source = source;
		this.eventName = eventName;
	}

	public Object getSource() {
		return source;
	}

	@Override
	public String getEventName() {
		return eventName;
	}
}
