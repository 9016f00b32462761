/*
 * Narrows the return type of execute covariantly to DeviceResponse, so callers get the response
 * type without a cast.
 */
package com.newland.mtypex.device;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.core.DeviceTransport;
import com.newland.mtypex.protocol.DeviceResponse;

/**
 * A command link to the device under the name this dialect uses.
 */
public interface CommandChannel extends DeviceTransport {

	@Override
	DeviceResponse execute(AbstractCommand command);
}
