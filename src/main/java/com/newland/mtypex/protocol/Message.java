package com.newland.mtypex.protocol;

/**
 * Marker of a role an object plays for the engine.
 */
public interface Message {
}
