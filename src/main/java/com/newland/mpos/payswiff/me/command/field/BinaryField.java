package com.newland.mpos.payswiff.me.command.field;

/**
 * The same field codec as {@link com.newland.mpos.payswiff.me.message.codec.BytesCodec}, under this dialect's name.
 */
public class BinaryField extends com.newland.mpos.payswiff.me.message.codec.BytesCodec {
}
