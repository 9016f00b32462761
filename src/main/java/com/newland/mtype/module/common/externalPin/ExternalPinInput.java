/*
 * Drives an external PIN pad over a serial link: setting up the port and pad model, loading main
 * and working keys, taking PIN entry, and computing MACs, encryption and track data with a key
 * index. Every method is abstract, so an implementation must provide all of them. PIN entry comes
 * in two forms: one returns the PinInputEvent directly, the other returns nothing and delivers the
 * event to a DeviceEventListener.
 */
package com.newland.mtype.module.common.externalPin;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptAlgorithm;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.StopBitType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import java.util.concurrent.TimeUnit;

/**
 * An external PIN pad on a serial port.
 */
public interface ExternalPinInput {

	/**
	 * Returns the pad's reply to loading the key as bytes.
	 */
	byte[] loadWorkingKey(WorkingKeyType workingKeyType, int workingKeyId, int workingKeyValidTime, byte[] workingKey);

	/**
	 * Each setting is an enum; DataBitType and OddEvenCheckType are sent as their ordinals.
	 */
	void pinPadPortInit(BaudrateType baudrate, DataBitType databit, OddEvenCheckType oddEvenCheck, StopBitType stopBit);

	void setPinpadType(ExternalPinpadType pinpadType);

	/**
	 * Adds a connection type, as an int, to the one-argument form.
	 */
	void setPinpadType(ExternalPinpadType pinpadType, int connectionType);

	void cancelPinInput();

	/**
	 * The returning form of PIN entry. Although the parameter is named timeInSeconds, its unit
	 * comes from the TimeUnit argument.
	 */
	PinInputEvent startExternalPinInput(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType, String accountInfo, int pinKeyIndex, byte[] macKey, boolean externalPin, long timeInSeconds, TimeUnit unit, int desMode);

	/**
	 * The listener form: same arguments, but the result reaches the listener instead of being
	 * returned.
	 */
	void startExternalPinInput(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType, String accountInfo, int pinKeyIndex, byte[] macKey, boolean externalPin, long timeInSeconds, TimeUnit unit, int desMode, DeviceEventListener<PinInputEvent> listener);

	/**
	 * Plain PIN entry, bounded by a minimum and maximum length and a timeout in seconds, with the
	 * result going to the listener.
	 */
	void startExternalPlainPinInput(int minimumPinLength, int maximumPinLength, int timeoutSeconds, DeviceEventListener<PinInputEvent> listener);

	byte[] loadMainKey(int mainKeyIndex, byte[] mainKey);

	byte[] calculateTrackData(WorkingKey workingKey, byte[] track, int pinKeyIndex, MSDAlgorithm dataAlgorithm);

	byte[] calcMac(MacAlgorithm macAlgorithm, WorkingKey workingKey, byte[] input, int pinKeyIndex);

	byte[] encrypt(WorkingKey workingKey, EncryptType encryptType, byte[] data, byte[] extensionData, int pinKeyIndex);

	/**
	 * This overload picks the cipher by EncryptAlgorithm instead of EncryptType.
	 */
	byte[] encrypt(EncryptAlgorithm encryptAlgorithm,WorkingKey workingKey, byte[] input,byte[] extensionData, int pinKeyIndex);

	byte[] decrypt(WorkingKey workingKey, EncryptType encryptType, byte[] data, byte[] extensionData, int pinKeyIndex);

	/**
	 * A transparent exchange whose status and reply bytes come back together in one
	 * ExtTransResult.
	 */
	ExtTransResult extKeyboardUnvTransmission(int openModel, int dataTransferTime, TimeUnit unit, byte[] data);

	ModuleType getStandardModuleType();

	String getExModuleType();

	boolean isStandardModule();
}
