package com.newland.mpos.payswiff.me.message.codec;

/**
 * The same field codec as {@link com.newland.mpos.payswiff.me.message.codec.IntCodec}, under this dialect's name.
 */
public class ShortCodec extends com.newland.mpos.payswiff.me.message.codec.IntCodec {
}
