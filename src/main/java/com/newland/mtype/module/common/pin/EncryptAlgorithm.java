/*
 * Immutable pairing of a chaining mode with a cipher family, which K21Pininput.encryptData takes
 * to choose how data is encrypted.
 */
package com.newland.mtype.module.common.pin;

/**
 * A data encryption algorithm: chaining mode and cipher.
 */
public class EncryptAlgorithm {

	/**
	 * ECB encrypts each block on its own, while CBC chains each block to the one before it.
	 */
	public enum KeyMode {
		ECB, CBC
	}

	public enum ManufacturerAlgorithm {
		STANDARD, HANYIN, DOUBLE_DISPERSE, UMS, SM4, DUKPT
	}

	private final KeyMode keyMode;

	private final ManufacturerAlgorithm algorithm;

	public EncryptAlgorithm(KeyMode keyMode, ManufacturerAlgorithm algorithm) {
		this.keyMode = keyMode;
		this.algorithm = algorithm;
	}

	public KeyMode getKeyMode() {
		return keyMode;
	}

	public ManufacturerAlgorithm getAlgorithm() {
		return algorithm;
	}
}
