/*
 * A certification authority public key as an EMV data set, with each annotated field bound to its
 * TLV tag. Boxed Integer fields stay null until set. Arrays and the Date are stored as given, with
 * no copy.
 */
package com.newland.mtype.module.common.emv;

/**
 * A certification authority public key; the tags are the ones the key loader of this SDK reads.
 */
public class CAPublicKey extends AbstractEmvPackage {

	/**
	 * Uses tag 9F06, the same tag as AIDConfig.aid.
	 */
	@EmvTagDefined(tag = 0x9F06)
	private byte[] rid;

	@EmvTagDefined(tag = 0x9F22)
	private Integer index;

	@EmvTagDefined(tag = 0xDF06)
	private Integer hashAlgorithm;

	@EmvTagDefined(tag = 0xDF07)
	private Integer pkAlgorithm;

	@EmvTagDefined(tag = 0xDF02)
	private byte[] modulus;

	@EmvTagDefined(tag = 0xDF04)
	private byte[] exponent;

	@EmvTagDefined(tag = 0xDF03)
	private byte[] hashValue;

	/**
	 * A java.util.Date; how it is turned into DF05 bytes is left to the packager.
	 */
	@EmvTagDefined(tag = 0xDF05)
	private java.util.Date expirationDate;

	/**
	 * Leaves every field null; it is package-private, so outside code uses the full constructor.
	 */
	CAPublicKey() {
	}

	/**
	 * Sets every field except rid, which stays null until setRid is called.
	 */
	public CAPublicKey(int index, int hashAlgorithm, int pkAlgorithm, byte[] modulus, byte[] exponent, byte[] hashValue,
			java.util.Date expirationDate) {
		this.index = index;
		this.hashAlgorithm = hashAlgorithm;
		this.pkAlgorithm = pkAlgorithm;
		this.modulus = modulus;
		this.exponent = exponent;
		this.hashValue = hashValue;
		this.expirationDate = expirationDate;
	}

	public byte[] getRid() {
		return rid;
	}

	public void setRid(byte[] rid) {
		this.rid = rid;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Integer getHashAlgorithm() {
		return hashAlgorithm;
	}

	public void setHashAlgorithm(int hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	public Integer getPkAlgorithm() {
		return pkAlgorithm;
	}

	public void setPkAlgorithm(int pkAlgorithm) {
		this.pkAlgorithm = pkAlgorithm;
	}

	public byte[] getModulus() {
		return modulus;
	}

	public void setModulus(byte[] modulus) {
		this.modulus = modulus;
	}

	public byte[] getExponent() {
		return exponent;
	}

	public void setExponent(byte[] exponent) {
		this.exponent = exponent;
	}

	public byte[] getHashValue() {
		return hashValue;
	}

	public void setHashValue(byte[] hashValue) {
		this.hashValue = hashValue;
	}

	public java.util.Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(java.util.Date expirationDate) {
		this.expirationDate = expirationDate;
	}

}
