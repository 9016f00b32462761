/*
 * Holds a shared, mutable map from algorithm names to AlgorithmSpec triples. Nothing in the class
 * adds entries, so the map has content only after other code puts values into it.
 */
package com.newland.mpos.payswiff.me.cmd.crypto;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's algorithm, mode and public key index for each encryption algorithm name of a
 * {@code PBOCEncryConfig}. The table starts empty; an unknown name is logged by the commands that
 * look it up.
 */
public final class AlgorithmTable {

	/**
	 * The reference is final but the HashMap can change, and it has no synchronization of its own.
	 */
	public static final Map<String, AlgorithmSpec> SPECS = new HashMap<String, AlgorithmSpec>();

	private AlgorithmTable() {
	}

	/**
	 * An immutable value: all three ints are final and set only by the constructor.
	 */
	public static final class AlgorithmSpec {

		public final int algorithm;

		public final int mode;

		public final int publicKeyIndex;

		public AlgorithmSpec(int algorithm, int mode, int publicKeyIndex) {
			this.algorithm = algorithm;
			this.mode = mode;
			this.publicKeyIndex = publicKeyIndex;
		}
	}
}
