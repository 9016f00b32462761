/*
 * Wraps a command future as a device event whose source is null, keeping only the device type and
 * the future for listeners.
 */
package com.newland.mtypex.d;

import com.newland.mtype.event.AbstractDeviceEvent;
import com.newland.mtypex.command.CommandFuture;

/**
 * @Description 命令数据事件
 */
public class CommandEvent extends AbstractDeviceEvent {
	public CommandFuture response;

	public CommandEvent(String deviceType, CommandFuture response) {
		super(null,deviceType);
		this.response = response;
	}

	public CommandFuture getResponse() {
		return response;
	}


}
