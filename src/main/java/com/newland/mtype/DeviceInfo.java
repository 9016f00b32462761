/*
 * Read-only view of what a connected device reports about itself. It covers key load flags,
 * version and identity strings, and one isSupport flag per hardware feature. Implementations fill
 * these values from the device.
 */
package com.newland.mtype;


/**
 * What a device tells about itself.
 */
public interface DeviceInfo {

	boolean isFactoryModel();

	boolean isMainkeyLoaded();

	boolean isWorkingkeyLoaded();

	boolean isDUKPTkeyLoaded();

	String getFirmwareVer();

	String getUdid();

	String getAppVer();

	String getBootVersion();

	String getSN();

	String getCustomSN();

	String getCustomerID();

	String getVID();

	String getModel();

	/**
	 * The key serial number is exposed twice, raw here and as text from getKSN; the card serial
	 * number follows the same pattern.
	 */
	byte[] getKSNData();

	String getKSN();

	byte[] getCSNData();

	String getCSN();

	DeviceType getPID();

	/**
	 * The product id as raw bytes, beside the model value that getPID returns.
	 */
	byte[] getPIDNums();

	boolean isSupportAudio();

	boolean isSupportBlueTooth();

	boolean isSupportOffLine();

	boolean isSupportMagCard();

	boolean isSupportICCard();

	boolean isSupportQuickPass();

	boolean isSupportPrint();

	boolean isSupportLCD();

	boolean isSupportSam();

	boolean isSupportUSB();

	boolean isSupportCamera();

	boolean isSupportGPS();

	boolean isSupportEthernet();

	boolean isSupportCashBox();

	boolean isSupport232Port();

	boolean isSupportPinpadPort();
}
