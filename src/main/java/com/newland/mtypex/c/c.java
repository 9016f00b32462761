package com.newland.mtypex.c;

/**
 * Response base under the name this dialect uses.
 */
public class c extends com.newland.mtypex.protocol.CommandResponse {
}
