package com.newland.mpos.payswiff.me.command.field;

/**
 * One byte, under this dialect's name.
 */
public class ByteField extends com.newland.me.codec.ByteCodec {
}
