package com.newland.mpos.payswiff.me.command.codec;

/**
 * The same field codec as {@link com.newland.mpos.payswiff.me.message.codec.IntCodec}, under this dialect's name.
 */
public class LongIntCodec extends com.newland.mpos.payswiff.me.message.codec.IntCodec {
}
