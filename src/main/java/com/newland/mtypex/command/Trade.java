package com.newland.mtypex.command;

/**
 * Marker of a role an object plays for the engine.
 */
public interface Trade {
}
