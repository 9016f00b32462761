/*
 * Builds one MSDAlgorithm per name in the card read command's algorithm table when the class
 * loads. Each instance is created with MKSK and stored in a private map that the static getter
 * reads. The class is final with a private constructor, so it is never instantiated.
 */
package com.newland.me;

import com.newland.me.swipe.read.CardReadRequest;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;

import java.util.HashMap;
import java.util.Map;

/**
 * The track encryption algorithms the device supports, one instance per name of the card read
 * command's algorithm table, so that callers can compare them by identity. All use MKSK key
 * management.
 */
public final class SupportMSDAlgorithm {

	private static final Map<String, MSDAlgorithm> ALGORITHMS = new HashMap<String, MSDAlgorithm>();

	static {
		// A new instance for each name, so two names never share an object, even though their
		// settings are equal.
		for (String name : CardReadRequest.algorithmMapping.keySet()) {
			ALGORITHMS.put(name, new MSDAlgorithm(KeyManageType.MKSK));
		}
	}

	private SupportMSDAlgorithm() {
	}

	/**
	 * Returns null for a name that is not in the table.
	 */
	public static MSDAlgorithm getMSDAlgorithm(String name) {
		return ALGORITHMS.get(name);
	}
}
