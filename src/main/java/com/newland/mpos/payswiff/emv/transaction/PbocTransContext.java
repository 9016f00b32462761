/*
 * Collects the values of one transaction step as tagged fields of an AbstractEmvPackage. Each
 * setter fills one field, and each field's annotation gives the tag it is sent under. The fields
 * are boxed types or arrays, so a field that is never set stays null and can be told apart from 0
 * or false.
 */
package com.newland.mpos.payswiff.emv.transaction;

import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvTagDefined;

/**
 * What a transaction step sends to the device, as a TLV data set. Amounts and the transaction
 * type use their EMV tags (9F02, 9F03, 9C); the other values use tags in the private range
 * DF60-DF6B.
 */
public class PbocTransContext extends AbstractEmvPackage {

	@EmvTagDefined(tag = 0x9F02)
	private String amount;

	@EmvTagDefined(tag = 0x9F03)
	private String otherAmount;

	@EmvTagDefined(tag = 0x9C)
	private Integer transType;

	@EmvTagDefined(tag = 0xDF69)
	private Integer transSubType;

	@EmvTagDefined(tag = 0xDF6A)
	private Integer mediaType;

	@EmvTagDefined(tag = 0xDF6B)
	private Boolean forceOnline;

	@EmvTagDefined(tag = 0xDF60)
	private byte[] pinConfig;

	@EmvTagDefined(tag = 0xDF61)
	private byte[] pbocEncryData;

	@EmvTagDefined(tag = 0xDF62)
	private Byte multiAppSelectFlag;

	@EmvTagDefined(tag = 0xDF63)
	private byte[] customParams;

	@EmvTagDefined(tag = 0xDF64)
	private byte[] emvTerminalType;

	@EmvTagDefined(tag = 0xDF65)
	private Integer pbocStep;

	@EmvTagDefined(tag = 0xDF66)
	private Integer selectFlag;

	@EmvTagDefined(tag = 0xDF67)
	private byte[] selectedApp;

	/**
	 * Uses the same tag, DF68, as EmvTransactionRecord.plainTags.
	 */
	@EmvTagDefined(tag = 0xDF68)
	private byte[] plainTag;

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setOtherAmount(String otherAmount) {
		this.otherAmount = otherAmount;
	}

	/**
	 * The int is boxed on assignment, so once this setter runs the field is never null again; no
	 * setter clears it.
	 */
	public void setTransType(int transType) {
		this.transType = transType;
	}

	public void setTransSubType(int transSubType) {
		this.transSubType = transSubType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public void setForceOnline(boolean forceOnline) {
		this.forceOnline = forceOnline;
	}

	public void setPinConfig(byte[] pinConfig) {
		this.pinConfig = pinConfig;
	}

	public void setPbocEncryData(byte[] pbocEncryData) {
		this.pbocEncryData = pbocEncryData;
	}

	/**
	 * Takes a primitive byte and boxes it to Byte, whereas the other number fields use Integer.
	 */
	public void setMultiAppSelectFlag(byte multiAppSelectFlag) {
		this.multiAppSelectFlag = multiAppSelectFlag;
	}

	public void setCustomParams(byte[] customParams) {
		this.customParams = customParams;
	}

	public void setEmvTerminalType(byte[] emvTerminalType) {
		this.emvTerminalType = emvTerminalType;
	}

	public void setPbocStep(int pbocStep) {
		this.pbocStep = pbocStep;
	}

	public void setSelectFlag(int selectFlag) {
		this.selectFlag = selectFlag;
	}

	public void setSelectedApp(byte[] selectedApp) {
		this.selectedApp = selectedApp;
	}

	public void setPlainTag(byte[] plainTag) {
		this.plainTag = plainTag;
	}
}
