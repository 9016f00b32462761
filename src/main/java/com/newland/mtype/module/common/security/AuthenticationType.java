/*
 * Two authentication steps: making the data or checking it.
 */
package com.newland.mtype.module.common.security;

/**
 * Authentication steps.
 */
public enum AuthenticationType {
	MAKE_DATA, CHECK_DATA
}
