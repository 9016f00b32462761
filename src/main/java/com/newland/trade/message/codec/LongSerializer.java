package com.newland.trade.message.codec;

/**
 * Big-endian integer; the engine sets its width from the field.
 */
public class LongSerializer extends com.newland.me.codec.IntegerSerializer {
}
