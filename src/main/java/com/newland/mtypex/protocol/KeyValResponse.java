package com.newland.mtypex.protocol;

/**
 * Response base under the name this dialect uses.
 */
public class KeyValResponse extends com.newland.mtypex.protocol.CommandResponse {
}
