/*
 * Interface to the secure processor for PIN entry, loading and deleting keys, MAC and data
 * encryption, DUKPT serial numbers and terminal serial data. Keys are loaded under indexes, and
 * later calls name them through a WorkingKey that holds the index or carries the key itself. PIN
 * entry comes in a blocking form that returns a PinInputEvent and in callback forms that report
 * through a DeviceEventListener. The richer forms report K21PininutEvent, which can also say that
 * a card ended the entry.
 */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEventListener;
import java.util.concurrent.TimeUnit;

/**
 * PIN entry, keys, MAC and encryption on the secure processor.
 */
public interface K21Pininput {

	/**
	 * Blocking form that returns the finished event instead of calling a listener, with timeout
	 * and timeunit together bounding the wait.
	 */
	PinInputEvent startStandardPinInput(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType, String cardAccount, int maxInputLen, byte[] interval, boolean enableEnterKey, String expectLen, long timeout, TimeUnit timeunit);

	/**
	 * This form differs from the next one only by the leading KeyWorkingMode.
	 */
	byte[] loadWorkingKey(KeyWorkingMode keyUsingType, WorkingKeyType workingkeyType, int srcKeyIndex, int workingkeyIndex, byte[] workingkey, byte[] checkdata);

	byte[] loadWorkingKey(WorkingKeyType workingkeyType, int srcKeyIndex, int workingkeyIndex, byte[] workingkey, byte[] checkdata);

	byte[] loadRandomKeyboard(KeyboardRandom keyboardRandom);

	/**
	 * Same as the form above but takes the coordinate bytes directly instead of a KeyboardRandom.
	 */
	byte[] loadRandomKeyboard(byte[] coordinate);

	/**
	 * Listener form of the first startStandardPinInput, with the same arguments plus the listener.
	 */
	void startStandardPinInput(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType, String cardAccount, int maxInputLen, byte[] interval, boolean enableEnterKey, String expectLen, long timeout, TimeUnit timeunit, DeviceEventListener<PinInputEvent> pininputListener);

	void startStandardPinInput(String accountPrompt, WorkingKey workingKey, KeyManageType keyManageType, AccountInputType inputType, String expectPinLength, int maxInputPinLength, byte[] interval, byte[] dispersionFactor, PinConfirmType confrimType, long timeout, TimeUnit timeunit, KeySoundParams soundParams, PeripheralMonitor[] peripheralMonitors, DeviceEventListener<K21PininutEvent> pininputListener);

	void startStandardPlainPinInput(String accountPrompt, WorkingKey workingKey, int maxInputPinLength, byte[] pinInputPlainData, byte[] interval, PinConfirmType confrimType, long timeout, TimeUnit timeunit, KeySoundParams soundParams, PeripheralMonitor[] peripheralMonitors, DeviceEventListener<K21PininutEvent> pininputListener);

	void startStandardOfflinePinInput(int inputType, byte[] dispersionFactor, PinConfirmType confrimType, long timeout, TimeUnit timeunit, byte[] pindata, byte[] publickey, DeviceEventListener<K21PininutEvent> pininputListener);

	MacResult calcMac(MacAlgorithm macAlgorithm, KeyManageType keyType, WorkingKey workingKey, byte[] macData, byte[] commandHeader);

	boolean deleteIndexKey();

	boolean deleteKeyStore();

	boolean deleteMainKey(int index);

	boolean deleteMainKey(int index, boolean flag);

	boolean deleteWorkingKey(WorkingKeyType workingKeyType, int keyIndex);

	EncryptResult encryptData(EncryptAlgorithm encryptAlgorithm, WorkingKey workingKey, byte[] data, byte[] commandHeader);

	byte[] getDukptKsn(int index);

	/**
	 * Takes the same DUKPT index as getDukptKsn.
	 */
	boolean ksnIncrease(int index);

	byte[] loadMainKey(KekUsingType type, int srcKeyIndex, byte[] srcKey, byte[] targetKey, int targetKeyIndex, byte[] option);

	/**
	 * Unlike the other loadWorkingKey forms, the target index comes before the key bytes, and
	 * mixing up the int arguments still compiles.
	 */
	byte[] loadWorkingKey(WorkingKeyType type, int srcKeyIndex, int targetKeyIndex, byte[] srcKey, byte[] targetKey, byte[] option);

	LoadPKResultCode loadPublicKey(LoadPKType loadPKType, int keyIndex, String comparedVersion, byte[] keyData, byte[] iv, byte[] keyAuth, byte[] keyCheck);

	TusnData getTusnData(String randomFactor);
}
