/*
 * No check or an X9.9 MAC, and PrintContext.defaultContext picks MAC_NONE.
 */
package com.newland.mtype.module.common.printer;

/**
 * MAC check of a print job.
 */
public enum PrintMacCheckType {
	MAC_NONE, MAC_X99
}
