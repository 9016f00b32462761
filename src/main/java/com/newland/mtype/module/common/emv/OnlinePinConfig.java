/*
 * Holds the settings for online PIN entry during an EMV transaction. There are no setters, so a
 * change means building a new instance and handing it to EmvModule.setOnlinePinConfig.
 */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;

/**
 * How an EMV transaction asks for an online PIN.
 */
public class OnlinePinConfig {

	private WorkingKey workingKey;

	private KeyManageType pinManageType;

	/**
	 * The greatest number of PIN digits accepted; nothing here checks that it is positive.
	 */
	private int inputMaxLen;

	/**
	 * Stored as given, without a copy, so later changes to the array show through this object.
	 */
	private byte[] pinPadding;

	private boolean enterEnabled;

	/**
	 * A bare int with no unit attached; the unit is set by whoever reads it.
	 */
	private int timeout;

	/**
	 * The text shown while the PIN is being entered.
	 */
	private String displayContent;

	public OnlinePinConfig(WorkingKey workingKey, KeyManageType pinManageType, int inputMaxLen, byte[] pinPadding,
			boolean enterEnabled, int timeout, String displayContent) {
		this.workingKey = workingKey;
		this.pinManageType = pinManageType;
		this.inputMaxLen = inputMaxLen;
		this.pinPadding = pinPadding;
		this.enterEnabled = enterEnabled;
		this.timeout = timeout;
		this.displayContent = displayContent;
	}

	public WorkingKey getWorkingKey() {
		return workingKey;
	}

	public KeyManageType getPinManageType() {
		return pinManageType;
	}

	public int getInputMaxLen() {
		return inputMaxLen;
	}

	public byte[] getPinPadding() {
		return pinPadding;
	}

	public boolean isEnterEnabled() {
		return enterEnabled;
	}

	public int getTimeout() {
		return timeout;
	}

	public String getDisplayContent() {
		return displayContent;
	}
}
