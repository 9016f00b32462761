package com.newland.me.codec;

/**
 * The same codes as {@link com.newland.device.codec.RFKeyModeSerializer}, under this dialect's name.
 */
public class RFKeyModeConverter extends com.newland.device.codec.RFKeyModeSerializer {
}
