package com.newland.mtype.module.common.pin;

/**
 * Option of a PIN entry, handed through to the device as the caller gives it.
 */
public class KeySoundParams {
}
