/*
 * Carries what a transaction step reports. The annotated fields are tied to EMV tags through
 * EmvTagDefined, and the base AbstractEmvPackage can reach them by those tags. A second group of
 * fields, without tags, holds what the in-app kernel reports besides the tags, and these are set
 * through plain setters.
 */
package com.newland.mtype.module.common.emv;

/**
 * What an EMV transaction step reports. Standard EMV tags; the step result is DF75 and its error code DF76.
 */
public class EmvTransInfo extends AbstractEmvPackage {

	/**
	 * Tag 0x5A holds the card number, kept here as a String.
	 */
	@EmvTagDefined(tag = 0x5A)
	private String cardNo;

	@EmvTagDefined(tag = 0x5F24)
	private String cardExpirationDate;

	@EmvTagDefined(tag = 0x5F34)
	private String cardSequenceNumber;

	@EmvTagDefined(tag = 0x9F1E)
	private String interface_device_serial_number;

	/**
	 * Tag 0x57 holds the track 2 equivalent data, kept as raw bytes rather than a String.
	 */
	@EmvTagDefined(tag = 0x57)
	private byte[] track_2_eqv_data;

	/**
	 * A boxed Integer, so it stays null until a result is reported, and a caller unboxing it
	 * before then gets a NullPointerException.
	 */
	@EmvTagDefined(tag = 0xDF75)
	private Integer executeRslt;

	@EmvTagDefined(tag = 0xDF76)
	private Integer errorcode;

	@EmvTagDefined(tag = 0x9F79)
	private String pbocCardFunds;

	@EmvTagDefined(tag = 0x9F5D)
	private String qpbocCardFunds;


	public String getCardNo() {
		return cardNo;
	}

	public String getCardExpirationDate() {
		return cardExpirationDate;
	}

	public String getCardSequenceNumber() {
		return cardSequenceNumber;
	}

	public String getInterface_device_serial_number() {
		return interface_device_serial_number;
	}

	public byte[] getTrack_2_eqv_data() {
		return track_2_eqv_data;
	}

	public Integer getExecuteRslt() {
		return executeRslt;
	}

	public Integer getErrorcode() {
		return errorcode;
	}

	public String getPbocCardFunds() {
		return pbocCardFunds;
	}

	public String getQpbocCardFunds() {
		return qpbocCardFunds;
	}

	// ---- what the in-app kernel (emv.level2) reports besides the tags

	/** The contactless kernel that ran the transaction. */
	public enum EntryPointType {
		PAYPASS, PAYWAVE, QPBOC, EXPRESSPAY, DISCOVERPAY, JCB, INTERAC, RUPAY
	}

	/** An application the card offers for selection. */
	public static class AIDSelect {
		/**
		 * The array is stored and returned as given, with no copy, so changes to it by the caller
		 * show through.
		 */
		private final byte[] aid;

		public AIDSelect(byte[] aid) {
			this.aid = aid;
		}

		public byte[] getAid() {
			return aid;
		}
	}

	/**
	 * A LinkedHashMap, so iteration follows insertion order. The getter returns this same map, so
	 * callers add to or read from the live map and never from a copy.
	 */
	private final java.util.Map<Integer, AIDSelect> aidSelectMap = new java.util.LinkedHashMap<Integer, AIDSelect>();
	/**
	 * A primitive int, so it reads 0 until it is set, unlike the boxed executeRslt.
	 */
	private int emvrsltCode;
	private EntryPointType entryPointType;
	private byte cvm;
	private byte kernelId;
	private String secondCurrencyCode;
	private String appCurrencyCode;
	private byte[] ec_balance_limit;
	private java.util.List<PbocTransLog> rfLogs;

	public java.util.Map<Integer, AIDSelect> getAidSelectMap() {
		return aidSelectMap;
	}

	/**
	 * Takes a primitive int and autoboxes it, so once set the field is never null again.
	 */
	public void setExecuteRslt(int executeRslt) {
		this.executeRslt = executeRslt;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public void setPbocCardFunds(String pbocCardFunds) {
		this.pbocCardFunds = pbocCardFunds;
	}

	public int getEmvrsltCode() {
		return emvrsltCode;
	}

	public void setEmvrsltCode(int emvrsltCode) {
		this.emvrsltCode = emvrsltCode;
	}

	public void setEntryPointType(EntryPointType entryPointType) {
		this.entryPointType = entryPointType;
	}

	public void setCvm(byte cvm) {
		this.cvm = cvm;
	}

	public void setKernelId(byte kernelId) {
		this.kernelId = kernelId;
	}

	public void setSecondCurrencyCode(String secondCurrencyCode) {
		this.secondCurrencyCode = secondCurrencyCode;
	}

	public void setAppCurrencyCode(String appCurrencyCode) {
		this.appCurrencyCode = appCurrencyCode;
	}

	public void setEc_balance_limit(byte[] ec_balance_limit) {
		this.ec_balance_limit = ec_balance_limit;
	}

	public void setRfLogs(java.util.List<PbocTransLog> rfLogs) {
		this.rfLogs = rfLogs;
	}
}
