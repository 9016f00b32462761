package com.newland.me.codec;

/**
 * The same codes as {@link com.newland.device.codec.RFCardTypeSerializer}, under this dialect's name.
 */
public class RFCardTypeConverter extends com.newland.device.codec.RFCardTypeSerializer {
}
