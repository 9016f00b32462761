package com.newland.mtypex.command;

/**
 * Response base under the name this dialect uses.
 */
public class CommandResponse extends com.newland.mtypex.protocol.CommandResponse {
}
