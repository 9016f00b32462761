/*
 * Kinds of reader a search by card type can open.
 */
package com.newland.mtype.module.common.cardreader;

/**
 * Card readers a search may open.
 */
public enum OpenCardType {
	SWIPER, ICCARD, RFCARD
}
