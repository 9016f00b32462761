/*
 * Chosen through the first loadWorkingKey overload of K21Pininput.
 */
package com.newland.mtype.module.common.pin;

/**
 * Key working modes.
 */
public enum KeyWorkingMode {
	ENCRYPT, DECRYPT
}
