package com.newland.me.command.codec;

/**
 * Big-endian integer; the engine sets its width from the field.
 */
public class LongCodec extends com.newland.me.codec.IntegerSerializer {
}
