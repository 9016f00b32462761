package com.newland.me.codec;

/**
 * Big-endian integer; the engine sets its width from the field.
 */
public class PlainIntSerializer extends com.newland.me.codec.IntegerSerializer {
}
