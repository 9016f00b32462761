package com.newland.mpos.payswiff.me.protocol.serializer;

/**
 * The same field codec as {@link com.newland.mpos.payswiff.me.message.codec.StringFieldCodec}, under this dialect's name.
 */
public class StringSerializer extends com.newland.mpos.payswiff.me.message.codec.StringFieldCodec {
}
