package com.newland.mtypex.message;

/**
 * Marker of a role an object plays for the engine.
 */
public interface InstructionHandler {
}
