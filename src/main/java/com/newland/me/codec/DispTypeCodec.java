package com.newland.me.codec;

/**
 * The same codes as {@link com.newland.device.codec.DispTypeSerializer}, under this dialect's name.
 */
public class DispTypeCodec extends com.newland.device.codec.DispTypeSerializer {
}
