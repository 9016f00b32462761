/*
 * Holds the host reply that goes back to the card. Each field is tied to its EMV tag through
 * EmvTagDefined, so the base AbstractEmvPackage can reach the fields by tag. Every field has a
 * setter, so a caller can build the request piece by piece, and any field not set stays null.
 */
package com.newland.mtype.module.common.emv;

/**
 * The host reply handed back to the card (second issuance): standard EMV tags; field 55 as a whole under DF7B.
 */
public class SecondIssuanceRequest extends AbstractEmvPackage {

	/**
	 * Tag 8A, the authorisation response code, is the only field held as a String.
	 */
	@EmvTagDefined(tag = 0x8A)
	private String authorisationResponseCode;

	/**
	 * Tag 91, the issuer authentication data, held as raw bytes.
	 */
	@EmvTagDefined(tag = 0x91)
	private byte[] issuerAuthenticationData;

	/**
	 * Tags 71 and 72 are the two issuer script templates, each kept as its own byte array.
	 */
	@EmvTagDefined(tag = 0x71)
	private byte[] issuerScriptTemplate1;

	@EmvTagDefined(tag = 0x72)
	private byte[] issuerScriptTemplate2;

	/**
	 * Tag DF7B carries field 55 as one block, alongside the separate tags above.
	 */
	@EmvTagDefined(tag = 0xDF7B)
	private byte[] field55;


	public String getAuthorisationResponseCode() {
		return authorisationResponseCode;
	}

	public void setAuthorisationResponseCode(String authorisationResponseCode) {
		this.authorisationResponseCode = authorisationResponseCode;
	}

	public byte[] getIssuerAuthenticationData() {
		return issuerAuthenticationData;
	}

	public void setIssuerAuthenticationData(byte[] issuerAuthenticationData) {
		this.issuerAuthenticationData = issuerAuthenticationData;
	}

	public byte[] getIssuerScriptTemplate1() {
		return issuerScriptTemplate1;
	}

	public void setIssuerScriptTemplate1(byte[] issuerScriptTemplate1) {
		this.issuerScriptTemplate1 = issuerScriptTemplate1;
	}

	public byte[] getIssuerScriptTemplate2() {
		return issuerScriptTemplate2;
	}

	public void setIssuerScriptTemplate2(byte[] issuerScriptTemplate2) {
		this.issuerScriptTemplate2 = issuerScriptTemplate2;
	}

	public byte[] getField55() {
		return field55;
	}

	public void setField55(byte[] field55) {
		this.field55 = field55;
	}

}
