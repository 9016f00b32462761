package com.newland.mpos.payswiff.me.command.field;

/**
 * The same field codec as {@link com.newland.mpos.payswiff.me.message.codec.IntCodec}, under this dialect's name.
 */
public class IntegerField extends com.newland.mpos.payswiff.me.message.codec.IntCodec {
}
