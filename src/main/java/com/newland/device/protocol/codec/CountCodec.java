package com.newland.device.protocol.codec;

/**
 * Big-endian integer; the engine sets its width from the field.
 */
public class CountCodec extends com.newland.me.codec.IntegerSerializer {
}
