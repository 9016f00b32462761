/*
 * Immutable wrapper naming the key management (MKSK, fixed or SM4) used to encrypt magnetic stripe
 * data.
 */
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.pin.KeyManageType;

/**
 * How magnetic stripe data is encrypted: the key management it uses.
 */
public class MSDAlgorithm {

	private final KeyManageType keyManageType;

	public MSDAlgorithm(KeyManageType keyManageType) {
		this.keyManageType = keyManageType;
	}

	public KeyManageType getKeyManageType() {
		return keyManageType;
	}
}
