package com.newland.mtypex.packet;

/**
 * Marker of a role an object plays for the engine.
 */
public interface Response {
}
