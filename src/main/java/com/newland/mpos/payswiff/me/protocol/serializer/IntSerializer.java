package com.newland.mpos.payswiff.me.protocol.serializer;

/**
 * The same field codec as {@link com.newland.mpos.payswiff.me.message.codec.IntCodec}, under this dialect's name.
 */
public class IntSerializer extends com.newland.mpos.payswiff.me.message.codec.IntCodec {
}
