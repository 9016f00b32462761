package com.newland.me.module.codec;

/**
 * Big-endian integer; the engine sets its width from the field.
 */
public class TransactionState extends com.newland.me.codec.IntegerSerializer {
}
