/*
 * Card kinds that powerOn and searchCard take, and that RFResult reports.
 */
package com.newland.mtype.module.common.rfcard;

/**
 * Contactless card kinds, codes 0A-0C in this order.
 */
public enum RFCardType {
	ACARD, BCARD, M1CARD
}
