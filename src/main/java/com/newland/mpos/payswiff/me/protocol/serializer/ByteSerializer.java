package com.newland.mpos.payswiff.me.protocol.serializer;

/**
 * One byte, under this dialect's name.
 */
public class ByteSerializer extends com.newland.me.codec.ByteCodec {
}
