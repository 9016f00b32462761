package com.newland.mtypex.packet;

/**
 * Response base under the name this dialect uses.
 */
public class AbstractResponse extends com.newland.mtypex.protocol.CommandResponse {
}
