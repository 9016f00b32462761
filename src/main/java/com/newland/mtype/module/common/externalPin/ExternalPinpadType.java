/*
 * Setting the pad model goes through setPinpadType.
 */
package com.newland.mtype.module.common.externalPin;

/**
 * External PIN pad models.
 */
public enum ExternalPinpadType {
	PP60, SP10
}
