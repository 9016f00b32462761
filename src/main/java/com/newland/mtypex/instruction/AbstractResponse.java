package com.newland.mtypex.instruction;

/**
 * Response base under the name this dialect uses.
 */
public class AbstractResponse extends com.newland.mtypex.protocol.CommandResponse {
}
