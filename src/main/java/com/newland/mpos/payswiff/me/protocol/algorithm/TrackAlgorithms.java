/*
 * Keeps a shared, mutable map from names to BCDAlgorithm that the class never fills itself, so
 * entries exist only after other code puts them in. BCDAlgorithm is an immutable triple of ints.
 */
package com.newland.mpos.payswiff.me.protocol.algorithm;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's algorithm, mode and public key index for each encryption algorithm name, as the
 * encrypted transaction command reads them. The table starts empty.
 */
public final class TrackAlgorithms {

	/**
	 * The reference is final but the content can change, and the HashMap has no synchronization of
	 * its own.
	 */
	public static final Map<String, BCDAlgorithm> algorithms = new HashMap<String, BCDAlgorithm>();

	private TrackAlgorithms() {
	}

	public static final class BCDAlgorithm {

		public final int encryptAlgorithm;

		public final int encryptModel;

		public final int publicKeyIndex;

		public BCDAlgorithm(int encryptAlgorithm, int encryptModel, int publicKeyIndex) {
			this.encryptAlgorithm = encryptAlgorithm;
			this.encryptModel = encryptModel;
			this.publicKeyIndex = publicKeyIndex;
		}
	}
}
