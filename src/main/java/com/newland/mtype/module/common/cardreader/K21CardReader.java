/*
 * Card reader of the secure processor. Its single open call reports through K21CardReaderEvent, so
 * status updates and the final result come to the same listener.
 */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import java.util.concurrent.TimeUnit;

/**
 * The card reader of the secure processor.
 */
public interface K21CardReader {

	ModuleType[] getLastReaderTypes();

	/**
	 * keepReaderStatus and searchCardRule are passed through to the device; the listener may be
	 * called more than once per search.
	 */
	void openCardReader(ModuleType[] supportModes, boolean keepReaderStatus, long timeout, TimeUnit timeoutTimeUnit, DeviceEventListener<K21CardReaderEvent> listener, SearchCardRule searchCardRule);

	String getExModuleType();

	ModuleType[] getSupportCardReaderModule();
}
