/*
 * The code follows the ordinal: SUCCESS 00, FAILED 01.
 */
package com.newland.mtype.module.common.externalPin;

/**
 * External PIN pad results, 00 and 01.
 */
public enum TransResultCode {
	SUCCESS, FAILED
}
