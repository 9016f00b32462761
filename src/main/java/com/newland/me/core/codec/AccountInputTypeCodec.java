package com.newland.me.core.codec;

/**
 * The same codes as {@link com.newland.me.pin.PaddedPinBlockRequest.AccountInputTypeAdapter}, under this dialect's name.
 */
public class AccountInputTypeCodec extends com.newland.me.pin.PaddedPinBlockRequest.AccountInputTypeAdapter {
}
