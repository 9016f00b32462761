package com.newland.me.codec;

import com.newland.device.codec.ByteArraySerializer;

/**
 * Raw bytes under this dialect's name.
 */
public class ByteArrayCodec extends ByteArraySerializer {
}
