/*
 * Passed to the K21 PIN entry calls as their confrimType argument.
 */
package com.newland.mtype.module.common.pin;

/**
 * Whether the PIN pad needs the enter key.
 */
public enum PinConfirmType {
	ENABLE_ENTER, DISABLE_ENTER
}
