/*
 * Contract of the card reader module. Every open variant is a default method that throws
 * UnsupportedOperationException, so an implementation overrides only the forms its device
 * supports. Callers must be ready for that exception on any open call, and on getLastReaderTypes
 * as well. The blocking forms return their result, while the listener forms deliver it as an
 * OpenCardReaderEvent. closeCardReader and cancelCardRead are abstract and must always be
 * implemented.
 */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import java.util.concurrent.TimeUnit;

/**
 * The card reader module: waits for a card on the readers it opens.
 */
public interface CardReader {

	/**
	 * Throws unless overridden; implementations that override it report the readers from the most
	 * recent search.
	 */
	default ModuleType[] getLastReaderTypes() {
		throw new UnsupportedOperationException("getLastReaderTypes");
	}

	String getExModuleType();

	void closeCardReader();

	void cancelCardRead();

	ModuleType getStandardModuleType();

	boolean isStandardModule();

	ModuleType[] getSupportCardReaderModule();

	/**
	 * Blocking search by card type; the CardReaderResult it returns adds a result type and data to
	 * the list of readers.
	 */
	default CardReaderResult openCardReader(OpenCardType[] openCardTypes, long timeout, TimeUnit timeoutUnit, String promptTxt, CardRule availableCardRules) {
		throw new UnsupportedOperationException("openCardReader");
	}

	/**
	 * Listener form: returns at once, and the outcome arrives later as an OpenCardReaderEvent.
	 */
	default void openCardReader(String displayString, ModuleType[] moduleTypes, long timeout, TimeUnit timeoutUnit, DeviceEventListener<OpenCardReaderEvent> listener) {
		throw new UnsupportedOperationException("openCardReader");
	}

	/**
	 * Blocking form that returns only the readers that saw a card.
	 */
	default ModuleType[] openCardReader(String promptTxt, ModuleType[] availableModules, long timeout, TimeUnit timeoutUnit) {
		throw new UnsupportedOperationException("openCardReader");
	}

	/**
	 * Listener form of the search by card type with a card rule.
	 */
	default void openCardReader(OpenCardType[] openCardTypes, long timeout, TimeUnit timeoutUnit, String promptTxt, CardRule availableCardRules, DeviceEventListener<OpenCardReaderEvent> listener) {
		throw new UnsupportedOperationException("openCardReader");
	}

	/**
	 * Listener form without a prompt text.
	 */
	default void openCardReader(ModuleType[] moduleTypes, long timeout, TimeUnit timeoutUnit, DeviceEventListener<OpenCardReaderEvent> listener) {
		throw new UnsupportedOperationException("openCardReader");
	}

	/**
	 * Blocking form without a prompt text.
	 */
	default ModuleType[] openCardReader(ModuleType[] availableModules, long timeout, TimeUnit timeoutUnit) {
		throw new UnsupportedOperationException("openCardReader");
	}

	/**
	 * Unlike the other forms, it takes its timeout as a plain int with no TimeUnit and returns a
	 * SwipResult; the byte arrays are passed through unchanged.
	 */
	default SwipResult openCardReaderWithAudio(ModuleType[] moduleTypes, int timeoutInMiniSeconds, String errorHint, byte twoOrThreeTrack, String openCardTip, WorkingKey workingKey, byte[] transData, byte[] isDebugCard, byte[] sandData, byte[] transPara) {
		throw new UnsupportedOperationException("openCardReaderWithAudio");
	}
}
