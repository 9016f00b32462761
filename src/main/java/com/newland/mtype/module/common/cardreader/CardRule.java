package com.newland.mtype.module.common.cardreader;

/**
 * Rules of a card search, handed through to the device as the caller gives them.
 */
public class CardRule {
}
