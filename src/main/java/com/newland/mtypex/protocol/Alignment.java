/*
 * Several field annotations take this type, each defaulting to LEFT.
 */
package com.newland.mtypex.protocol;

/**
 * Side of a fixed-length field that gets the pad bytes: RIGHT pads after the data, LEFT before it.
 */
public enum Alignment {
	LEFT, RIGHT
}
