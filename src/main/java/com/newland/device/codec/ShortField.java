package com.newland.device.codec;

/**
 * Big-endian integer; the engine sets its width from the field.
 */
public class ShortField extends com.newland.me.codec.IntegerSerializer {
}
