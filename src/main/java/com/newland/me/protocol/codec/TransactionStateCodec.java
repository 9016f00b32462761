package com.newland.me.protocol.codec;

/**
 * Big-endian integer; the engine sets its width from the field.
 */
public class TransactionStateCodec extends com.newland.me.codec.IntegerSerializer {
}
