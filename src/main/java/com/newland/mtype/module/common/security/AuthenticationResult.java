/*
 * Holds only the result codes, where FAILED is "02" and STATE_ERROR is "47".
 */
package com.newland.mtype.module.common.security;

/**
 * The outcome of a device authentication step.
 */
public class AuthenticationResult {

	/** Result codes, "00" "02" "41" "43" "45" "47" in this order. */
	public enum ResultCode {
		SUCCESS, FAILED, KEY_NOT_EXIST, DATA_ERROR, CHECK_FAILED, STATE_ERROR
	}
}
