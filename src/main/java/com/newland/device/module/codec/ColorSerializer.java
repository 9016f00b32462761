package com.newland.device.module.codec;

/**
 * Colour field under this dialect's name.
 */
public class ColorSerializer extends com.newland.me.codec.ColorCodec {
}
