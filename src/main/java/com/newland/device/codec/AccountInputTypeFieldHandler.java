package com.newland.device.codec;

/**
 * The same codes as {@link com.newland.me.pin.PaddedPinBlockRequest.AccountInputTypeAdapter}, under this dialect's name.
 */
public class AccountInputTypeFieldHandler extends com.newland.me.pin.PaddedPinBlockRequest.AccountInputTypeAdapter {
}
