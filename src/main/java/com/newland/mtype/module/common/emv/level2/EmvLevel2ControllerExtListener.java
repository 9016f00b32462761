/*
 * Extends the EMV listener for the in-app kernel with hooks that can take over prompts and
 * choices. Most callbacks receive the controller and the current EmvTransInfo, so an
 * implementation answers each request through that controller. The boolean is*Interceptor methods
 * sit beside the hooks of matching name: ecSwitch, lcdMsg, accTypeSelect, cardHolderCertConfirm
 * and incTsc.
 */
package com.newland.mtype.module.common.emv.level2;

import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;

/**
 * An EMV listener of the in-app kernel that can also take over its prompts and choices.
 */
public interface EmvLevel2ControllerExtListener extends EmvControllerListener {

	int ecSwitch();

	int lcdMsg(String lcdTextId, String langCode, boolean isPINinputInterceptor, int pinLength);

	/**
	 * Declared to throw Exception, so an implementation may throw checked exceptions; the same
	 * holds for the other callbacks declared with throws.
	 */
	void onRequestPinEntry(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception;

	void onRequestTransferConfirm(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception;

	void onRequestSelectApplication(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception;

	void onFallback(EmvTransInfo fallbackInfo) throws Exception;

	/**
	 * Unlike most callbacks here, it declares no checked exception, so an implementation cannot
	 * throw one from it.
	 */
	void onError(EmvTransController emvController, Exception e);

	void onEmvFinished(boolean emvSuccess, EmvTransInfo currentInfo) throws Exception;

	void onRequestAmountEntry(EmvTransController emvController, EmvTransInfo currentInfo);

	int accTypeSelect();

	void onRequestOnline(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception;

	void onFinalAppSelect(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception;

	/**
	 * Returns a boolean confirmation for the given document type and its card or certificate
	 * number.
	 */
	boolean cardHolderCertConfirm(EmvCardholderCertType type, String cardNoOrCertNo);

	boolean isLCDMsgInterceptor();

	boolean isEcSwitchInterceptor();

	boolean isAccountTypeSelectInterceptor();

	boolean isCardHolderCertConfirmInterceptor();

	boolean isTransferSequenceGenerateInterceptor();

	int incTsc();
}
