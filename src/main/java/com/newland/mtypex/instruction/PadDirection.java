/*
 * Mirrors protocol.Align and protocol.Alignment, which hold the same two constants.
 */
package com.newland.mtypex.instruction;

/**
 * Side of a fixed-length field that gets the pad bytes: RIGHT pads after the data, LEFT before it.
 */
public enum PadDirection {
	LEFT, RIGHT
}
