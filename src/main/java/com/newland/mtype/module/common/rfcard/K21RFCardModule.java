/*
 * Contactless reader calls of the secure processor: activating a card, reading its ATS, and
 * powering on by one card type or a list of types.
 */
package com.newland.mtype.module.common.rfcard;

import java.util.concurrent.TimeUnit;

/**
 * The contactless reader of the secure processor.
 */
public interface K21RFCardModule {

	RFResult activateRFCard();

	byte[] getCardATS();

	RFResult powerOn(RFCardType rfCardType, int timeoutInSeconds);

	RFResult powerOn(RFCardType rfCardType, int timeoutInSeconds, String str);

	/**
	 * Unlike the RFCardModule list form, this one also takes an autoMode byte.
	 */
	RFResult powerOn(RFCardType[] rfCardTypeArr, int timeout, TimeUnit timeoutUnit, byte autoMode);
}
