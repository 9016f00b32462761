/*
 * Bean of parameters for one EMV application, with each annotated field bound to the TLV tag in
 * its annotation. Numeric flags and counts are boxed Integers, so a field never set stays null and
 * is not confused with 0. Setters for those fields take a plain int, so once set a field cannot be
 * cleared back to null through its setter. Byte-array getters and setters store and return the
 * caller's array with no copy, so later changes on either side are shared. Tags not declared here
 * go through setExternal and getExternal.
 */
package com.newland.mtype.module.common.emv;

/**
 * Parameters of one application (AID); the tags are the ones the terminal parameter loader of this SDK reads.
 */
public class AIDConfig extends AbstractEmvPackage {

	/**
	 * Kept as a String; the conversion to tag bytes is left to the packager.
	 */
	@EmvTagDefined(tag = 0x9F01)
	private String acquirerIdentifier;

	@EmvTagDefined(tag = 0x9F40)
	private byte[] additionalTerminalCapabilities;

	/**
	 * Uses the same tag, 9F06, as CAPublicKey.rid.
	 */
	@EmvTagDefined(tag = 0x9F06)
	private byte[] aid;

	/**
	 * Paired with aid, but nothing here keeps the two in step: setAid does not update aidLength,
	 * so set both.
	 */
	@EmvTagDefined(tag = 0xDF27)
	private Integer aidLength;

	/**
	 * A boxed flag whose meaning the device defines; it is null until set.
	 */
	@EmvTagDefined(tag = 0xDF01)
	private Integer appSelectIndicator;

	@EmvTagDefined(tag = 0x9F09)
	private byte[] appVersionNumberTerminal;

	/**
	 * Paired with defaultDDOL (DF14) and, like aidLength, never derived from it.
	 */
	@EmvTagDefined(tag = 0xDF28)
	private Integer ddolLength;

	@EmvTagDefined(tag = 0xDF14)
	private byte[] defaultDDOL;

	/**
	 * Boxed; null means the value was never given.
	 */
	@EmvTagDefined(tag = 0xDF18)
	private Integer ecCapability;

	/**
	 * The amount limits here are raw bytes with no length check; their encoding is left to the
	 * caller and the device.
	 */
	@EmvTagDefined(tag = 0x9F7B)
	private byte[] ecTransLimit;

	/**
	 * Paired with targetPercentageForRandomSelection (DF17) and
	 * thresholdValueForBiasedRandomSelection (DF15); no range is checked here.
	 */
	@EmvTagDefined(tag = 0xDF16)
	private Integer maxTargetPercentageForBiasedRandomSelection;

	/**
	 * The field name is spelled this way, and the getter and setter follow it.
	 */
	@EmvTagDefined(tag = 0x9F15)
	private String merchantCategryCode;

	/**
	 * The three ncicc limits (DF19, DF20, DF21) are stored as raw bytes with no length check.
	 */
	@EmvTagDefined(tag = 0xDF21)
	private byte[] nciccCVMLimit;

	@EmvTagDefined(tag = 0xDF19)
	private byte[] nciccOffLineFloorLimit;

	@EmvTagDefined(tag = 0xDF20)
	private byte[] nciccTransLimit;

	/**
	 * Boxed flag; it is null until set.
	 */
	@EmvTagDefined(tag = 0xDF26)
	private Integer rfStatusCheck;

	/**
	 * The three action codes (default DF11, online DF12, denial DF13) are raw byte arrays whose
	 * length is not checked.
	 */
	@EmvTagDefined(tag = 0xDF11)
	private byte[] tacDefault;

	@EmvTagDefined(tag = 0xDF13)
	private byte[] tacDenial;

	@EmvTagDefined(tag = 0xDF12)
	private byte[] tacOnLine;

	@EmvTagDefined(tag = 0xDF17)
	private Integer targetPercentageForRandomSelection;

	/**
	 * Paired with tdolLength (DF29); the length is not derived from the array.
	 */
	@EmvTagDefined(tag = 0xDF45)
	private byte[] tdol;

	@EmvTagDefined(tag = 0xDF29)
	private Integer tdolLength;

	/**
	 * Raw bytes; AdditionalTerminalCapability builds the companion 9F40 value bit by bit.
	 */
	@EmvTagDefined(tag = 0x9F33)
	private byte[] terminalCapabilities;

	@EmvTagDefined(tag = 0x9F1A)
	private byte[] terminalCountryCode;

	@EmvTagDefined(tag = 0x9F1B)
	private byte[] terminalFloorLimit;

	@EmvTagDefined(tag = 0x9F66)
	private byte[] terminalTransProp;

	/**
	 * Boxed; null leaves the terminal type unset.
	 */
	@EmvTagDefined(tag = 0x9F35)
	private Integer terminalType;

	/**
	 * The currency code and exponent are Strings, and their conversion to tag bytes is left to the
	 * packager.
	 */
	@EmvTagDefined(tag = 0x5F2A)
	private String transactionCurrencyCode;

	@EmvTagDefined(tag = 0x5F36)
	private String transactionCurrencyExp;

	/**
	 * Threshold for biased random selection, kept as raw bytes.
	 */
	@EmvTagDefined(tag = 0xDF15)
	private byte[] thresholdValueForBiasedRandomSelection;


	public String getAcquirerIdentifier() {
		return acquirerIdentifier;
	}

	public void setAcquirerIdentifier(String acquirerIdentifier) {
		this.acquirerIdentifier = acquirerIdentifier;
	}

	public byte[] getAdditionalTerminalCapabilities() {
		return additionalTerminalCapabilities;
	}

	public void setAdditionalTerminalCapabilities(byte[] additionalTerminalCapabilities) {
		this.additionalTerminalCapabilities = additionalTerminalCapabilities;
	}

	/**
	 * Returns the stored array, not a copy.
	 */
	public byte[] getAid() {
		return aid;
	}

	public void setAid(byte[] aid) {
		this.aid = aid;
	}

	public Integer getAidLength() {
		return aidLength;
	}

	/**
	 * Takes an int, so the field becomes non-null and cannot be reset to null here.
	 */
	public void setAidLength(int aidLength) {
		this.aidLength = aidLength;
	}

	public Integer getAppSelectIndicator() {
		return appSelectIndicator;
	}

	public void setAppSelectIndicator(int appSelectIndicator) {
		this.appSelectIndicator = appSelectIndicator;
	}

	public byte[] getAppVersionNumberTerminal() {
		return appVersionNumberTerminal;
	}

	public void setAppVersionNumberTerminal(byte[] appVersionNumberTerminal) {
		this.appVersionNumberTerminal = appVersionNumberTerminal;
	}

	public Integer getDdolLength() {
		return ddolLength;
	}

	public void setDdolLength(int ddolLength) {
		this.ddolLength = ddolLength;
	}

	public byte[] getDefaultDDOL() {
		return defaultDDOL;
	}

	public void setDefaultDDOL(byte[] defaultDDOL) {
		this.defaultDDOL = defaultDDOL;
	}

	public Integer getEcCapability() {
		return ecCapability;
	}

	public void setEcCapability(int ecCapability) {
		this.ecCapability = ecCapability;
	}

	public byte[] getEcTransLimit() {
		return ecTransLimit;
	}

	public void setEcTransLimit(byte[] ecTransLimit) {
		this.ecTransLimit = ecTransLimit;
	}

	public Integer getMaxTargetPercentageForBiasedRandomSelection() {
		return maxTargetPercentageForBiasedRandomSelection;
	}

	public void setMaxTargetPercentageForBiasedRandomSelection(int maxTargetPercentageForBiasedRandomSelection) {
		this.maxTargetPercentageForBiasedRandomSelection = maxTargetPercentageForBiasedRandomSelection;
	}

	public String getMerchantCategryCode() {
		return merchantCategryCode;
	}

	public void setMerchantCategryCode(String merchantCategryCode) {
		this.merchantCategryCode = merchantCategryCode;
	}

	public byte[] getNciccCVMLimit() {
		return nciccCVMLimit;
	}

	public void setNciccCVMLimit(byte[] nciccCVMLimit) {
		this.nciccCVMLimit = nciccCVMLimit;
	}

	public byte[] getNciccOffLineFloorLimit() {
		return nciccOffLineFloorLimit;
	}

	public void setNciccOffLineFloorLimit(byte[] nciccOffLineFloorLimit) {
		this.nciccOffLineFloorLimit = nciccOffLineFloorLimit;
	}

	public byte[] getNciccTransLimit() {
		return nciccTransLimit;
	}

	public void setNciccTransLimit(byte[] nciccTransLimit) {
		this.nciccTransLimit = nciccTransLimit;
	}

	public Integer getRfStatusCheck() {
		return rfStatusCheck;
	}

	public void setRfStatusCheck(int rfStatusCheck) {
		this.rfStatusCheck = rfStatusCheck;
	}

	public byte[] getTacDefault() {
		return tacDefault;
	}

	public void setTacDefault(byte[] tacDefault) {
		this.tacDefault = tacDefault;
	}

	public byte[] getTacDenial() {
		return tacDenial;
	}

	public void setTacDenial(byte[] tacDenial) {
		this.tacDenial = tacDenial;
	}

	public byte[] getTacOnLine() {
		return tacOnLine;
	}

	public void setTacOnLine(byte[] tacOnLine) {
		this.tacOnLine = tacOnLine;
	}

	public Integer getTargetPercentageForRandomSelection() {
		return targetPercentageForRandomSelection;
	}

	public void setTargetPercentageForRandomSelection(int targetPercentageForRandomSelection) {
		this.targetPercentageForRandomSelection = targetPercentageForRandomSelection;
	}

	public byte[] getTdol() {
		return tdol;
	}

	public void setTdol(byte[] tdol) {
		this.tdol = tdol;
	}

	public Integer getTdolLength() {
		return tdolLength;
	}

	public void setTdolLength(int tdolLength) {
		this.tdolLength = tdolLength;
	}

	public byte[] getTerminalCapabilities() {
		return terminalCapabilities;
	}

	public void setTerminalCapabilities(byte[] terminalCapabilities) {
		this.terminalCapabilities = terminalCapabilities;
	}

	public byte[] getTerminalCountryCode() {
		return terminalCountryCode;
	}

	public void setTerminalCountryCode(byte[] terminalCountryCode) {
		this.terminalCountryCode = terminalCountryCode;
	}

	public byte[] getTerminalFloorLimit() {
		return terminalFloorLimit;
	}

	public void setTerminalFloorLimit(byte[] terminalFloorLimit) {
		this.terminalFloorLimit = terminalFloorLimit;
	}

	public byte[] getTerminalTransProp() {
		return terminalTransProp;
	}

	public void setTerminalTransProp(byte[] terminalTransProp) {
		this.terminalTransProp = terminalTransProp;
	}

	public Integer getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(int terminalType) {
		this.terminalType = terminalType;
	}

	public String getTransactionCurrencyCode() {
		return transactionCurrencyCode;
	}

	public void setTransactionCurrencyCode(String transactionCurrencyCode) {
		this.transactionCurrencyCode = transactionCurrencyCode;
	}

	public String getTransactionCurrencyExp() {
		return transactionCurrencyExp;
	}

	public void setTransactionCurrencyExp(String transactionCurrencyExp) {
		this.transactionCurrencyExp = transactionCurrencyExp;
	}

	public byte[] getThresholdValueForBiasedRandomSelection() {
		return thresholdValueForBiasedRandomSelection;
	}

	public void setThresholdValueForBiasedRandomSelection(byte[] thresholdValueForBiasedRandomSelection) {
		this.thresholdValueForBiasedRandomSelection = thresholdValueForBiasedRandomSelection;
	}

}
