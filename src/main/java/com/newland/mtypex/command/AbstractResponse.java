package com.newland.mtypex.command;

/**
 * Response base under the name this dialect uses.
 */
public class AbstractResponse extends com.newland.mtypex.protocol.CommandResponse {
}
