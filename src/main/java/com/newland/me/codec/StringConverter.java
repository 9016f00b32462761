package com.newland.me.codec;

/**
 * Text field under this dialect's name.
 */
public class StringConverter extends StringCodec {
}
