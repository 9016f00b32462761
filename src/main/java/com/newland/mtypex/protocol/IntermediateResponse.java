package com.newland.mtypex.protocol;

/**
 * Response base under the name this dialect uses.
 */
public class IntermediateResponse extends com.newland.mtypex.protocol.CommandResponse {
}
