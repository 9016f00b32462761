package com.newland.mtypex.instruction;

/**
 * Marker of a role an object plays for the engine.
 */
public interface ResponseContainer {
}
