/*
 * Three modes: encrypt in ECB or CBC, or decrypt in ECB only.
 */
package com.newland.mtype.module.common.pin;

/**
 * Data encryption modes.
 */
public enum EncryptType {
	ENCRYPT_ECB, ENCRYPT_CBC, DECRYPT_ECB
}
