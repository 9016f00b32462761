package com.newland.device.codec;

/**
 * The same codes as {@link com.newland.me.codec.KeyTypeEncoder}, under this dialect's name.
 */
public class KeyManageTypeFieldHandler extends com.newland.me.codec.KeyTypeEncoder {
}
