package com.newland.mtypex.c;

/**
 * Marker of a role an object plays for the engine.
 */
public interface g {
}
