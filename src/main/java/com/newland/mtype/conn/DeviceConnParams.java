package com.newland.mtype.conn;

/**
 * How to reach a device; each link gives its own kind.
 */
public interface DeviceConnParams {
}
