package com.newland.mtypex.device;

import com.newland.mtypex.core.DeviceTransport;

/**
 * A command link to the device under the name this dialect uses.
 */
public interface DeviceSession extends DeviceTransport {
}
