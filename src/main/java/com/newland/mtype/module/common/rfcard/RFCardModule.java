/*
 * Interface to the contactless reader for finding and powering cards, Mifare authentication and
 * block access, key storage and raw APDU exchange. searchCard and powerOn return an RFResult whose
 * serial number the authentication and chooseCard calls take as a byte array. storeKey keeps a key
 * under an index, and loadKey names it again by the same index.
 */
package com.newland.mtype.module.common.rfcard;

import com.newland.mtype.ModuleType;
import java.util.concurrent.TimeUnit;

/**
 * The contactless card reader.
 */
public interface RFCardModule {

	ModuleType getStandardModuleType();

	boolean isStandardModule();

	String getExModuleType();

	boolean isRfcardExist();

	RFResult searchCard(RFCardType rfCardType, int timeoutInSeconds);

	void authenticateByExtendKey(RFKeyMode rfKeyMode, byte[] sectorNo, int authAreaCount, byte[] cardSerialNo);

	void authenticateByLoadedKey(RFKeyMode rfKeyMode, byte[] cardSerialNo, int authAreaCount);

	RFResult powerOn(RFCardType rfCardType, int timeoutInSeconds);

	RFResult powerOn(RFCardType rfCardType, int timeoutInSeconds, String str);

	RFResult powerOn(RFCardType[] rfCardTypeArr, int timeout, TimeUnit timeoutUnit);

	void powerOff(int reserved);

	byte[] readDataBlock(int blockNo);

	void writeDataBlock(int blockNo, byte[] data);

	void decrementOperation(int blockNo, byte[] data);

	void incrementOperation(int blockNo, byte[] data);

	/**
	 * Sends one APDU and returns the card's reply, waiting up to timeout in the given unit.
	 */
	byte[] call(byte[] apdu,long timeout, TimeUnit timeunit);

	byte[] preventConflict();

	void chooseCard(byte[] serialNo);

	void storeKey(RFKeyMode rfKeyMode, int keyINO, byte[] rfKey);

	void loadKey(RFKeyMode rfKeyMode, int keyINO);
}
