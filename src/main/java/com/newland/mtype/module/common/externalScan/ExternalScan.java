/*
 * Controls an external barcode scanner over a serial link: setting its port, display, lights,
 * voice and tips, then starting and stopping scans. The setters return a boolean for whether the
 * scanner accepted them, and a started scan reports through a ScanResultListener. Every method is
 * abstract.
 */
package com.newland.mtype.module.common.externalScan;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.externalPin.BaudrateType;
import com.newland.mtype.module.common.externalPin.DataBitType;
import com.newland.mtype.module.common.externalPin.OddEvenCheckType;
import java.util.Map;

/**
 * An external barcode scanner on a serial port.
 */
public interface ExternalScan {

	boolean clearParamBuffer();

	Map<String, String> getDevParam(ScanDevParam[] params);

	String getExModuleType();

	ModuleType getStandardModuleType();

	boolean isStandardModule();

	boolean playVoice(byte[] voice);

	boolean sendParam();

	boolean setAMount(String amount);

	boolean setBacklight(boolean switchOn);

	boolean setColorLight(ScanDevColorLight color, boolean flash);

	/**
	 * The boolean chooses which side of the link the serial settings apply to.
	 */
	boolean setDevComm(boolean toScanner, BaudrateType baudrate, DataBitType dataBit, OddEvenCheckType checkType, StopBitType stopBit);

	boolean setDevParam(ScanDevParam type, byte[] val);

	boolean setEnter(boolean enter);

	boolean setPrefix(byte[] prefix);

	boolean setSuccessTip(byte[] tip);

	boolean setSuffix(byte[] suffix);

	boolean setVolume(int low2High);

	/**
	 * Returns a boolean rather than the scan result; the result itself reaches the listener.
	 */
	boolean startScan(byte[] beginVoice, byte[] successTip, String amount, int valiInterval, int timeoutInSecond, ScanResultListener listener);

	/**
	 * The flag decides whether settings made before the scan are cleared when it stops.
	 */
	boolean stopScan(boolean clearSettings);
}
