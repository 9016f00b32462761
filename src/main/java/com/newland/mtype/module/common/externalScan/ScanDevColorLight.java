/*
 * Names the four colour lights of the scanner, one constant for each light.
 */
package com.newland.mtype.module.common.externalScan;

/**
 * Scanner lights.
 */
public enum ScanDevColorLight {
	RED, GREEN, BLUE, YELLOW
}
