/*
 * Immutable settings for encrypting outgoing EMV data: which tags go out in plain, which go out
 * encrypted, the key index and algorithm, and a random value with the key bytes. The two arrays
 * are kept as passed, without copies.
 */
package com.newland.mtype.module.common.emv;

/**
 * Encryption of the EMV data a transaction sends: which tags go in plain and which encrypted,
 * with which key and algorithm.
 */
public class PBOCEncryConfig {

	/**
	 * The plain and cipher tag lists are held as Strings, not as int tags.
	 */
	private final String plainTag;

	private final String cipherTag;

	private final int keyIndex;

	/**
	 * The two byte arrays are shared with the caller, not copied, so later changes to them show
	 * through.
	 */
	private final byte[] random;

	private final byte[] keyPayload;

	private final String encryptAlgorithm;

	public PBOCEncryConfig(String plainTag, String cipherTag, int keyIndex, byte[] random, byte[] keyPayload,
			String encryptAlgorithm) {
		this.plainTag = plainTag;
		this.cipherTag = cipherTag;
		this.keyIndex = keyIndex;
		this.random = random;
		this.keyPayload = keyPayload;
		this.encryptAlgorithm = encryptAlgorithm;
	}

	public String getPlainTag() {
		return plainTag;
	}

	public String getCipherTag() {
		return cipherTag;
	}

	public int getKeyIndex() {
		return keyIndex;
	}

	public byte[] getRandom() {
		return random;
	}

	public byte[] getKeyPayload() {
		return keyPayload;
	}

	public String getEncryptAlgorithm() {
		return encryptAlgorithm;
	}
}
