/*
 * Groups the PIN configuration encoders. PinTypeEncoder adds nothing to KeyTypeEncoder, so the two
 * encode in the same way.
 */
package com.newland.mpos.payswiff.me.pin;

/**
 * Encoders of the online PIN configuration a transaction step sends.
 */
public final class PinConfigEncoder {

	private PinConfigEncoder() {
	}

	/** The key management type in one byte, as the PIN commands send it. */
	public static class PinTypeEncoder extends com.newland.me.codec.KeyTypeEncoder {
	}
}
