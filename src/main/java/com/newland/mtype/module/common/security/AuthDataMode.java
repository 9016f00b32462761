/*
 * Three ways to make authentication data: triple DES, or a public or private key.
 */
package com.newland.mtype.module.common.security;

/**
 * How authentication data is made.
 */
public enum AuthDataMode {
	ECB_TDES, PUBLIC_KEY, PRIVATE_KEY
}
