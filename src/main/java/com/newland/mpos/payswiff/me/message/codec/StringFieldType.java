package com.newland.mpos.payswiff.me.message.codec;

/**
 * The same field codec as {@link com.newland.mpos.payswiff.me.message.codec.StringFieldCodec}, under this dialect's name.
 */
public class StringFieldType extends com.newland.mpos.payswiff.me.message.codec.StringFieldCodec {
}
