/*
 * Callback set for an EMV transaction. Request callbacks receive the controller so the listener
 * can answer through it. Only onRequestAmountEntry and onFinalAppSelect have defaults, which are
 * empty, so every other step must be implemented.
 */
package com.newland.mtype.module.common.emv;


/**
 * Receives the steps of an EMV transaction and answers them through the controller.
 */
public interface EmvControllerListener {

	/**
	 * Gets no controller, so the transaction has ended by this point.
	 */
	void onEmvFinished(boolean emvSuccess, EmvTransInfo currentInfo) throws Exception;

	/**
	 * Cannot throw, unlike the request callbacks.
	 */
	void onError(EmvTransController emvController, Exception e);

	void onRequestPinEntry(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception;

	void onRequestTransferConfirm(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception;

	void onRequestSelectApplication(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception;

	void onFallback(EmvTransInfo fallbackInfo) throws Exception;

	/**
	 * The default does nothing and does not answer the controller.
	 */
	default void onRequestAmountEntry(EmvTransController emvController, EmvTransInfo currentInfo) {
	}

	void onRequestOnline(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception;

	/**
	 * The default does nothing.
	 */
	default void onFinalAppSelect(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception {
	}
}
