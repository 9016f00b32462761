package com.newland.mtypex.spec;

/**
 * Marker of a role an object plays for the engine.
 */
public interface MessageAdapter {
}
