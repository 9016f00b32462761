package com.newland.mpos.payswiff.me.command.field;

/**
 * The same field codec as {@link com.newland.mpos.payswiff.me.message.codec.StringFieldCodec}, under this dialect's name.
 */
public class StringField extends com.newland.mpos.payswiff.me.message.codec.StringFieldCodec {
}
