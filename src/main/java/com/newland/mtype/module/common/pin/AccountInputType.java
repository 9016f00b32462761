/*
 * Each constant's position fixes its code, so USE_ACCOUNT is 00 and PLAIN_PIN is 06.
 */
package com.newland.mtype.module.common.pin;

/**
 * How the account goes into a PIN block, codes 00-06 in this order.
 */
public enum AccountInputType {
	USE_ACCOUNT, USE_ACCT_HASH, UNUSE_ACCOUNT, THREE_DIMENSIONS, PINBLOCK, EXTENDED_ACCOUNT, PLAIN_PIN
}
