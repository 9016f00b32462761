/*
 * Fixed-length bit field, set and cleared by bit index, whose bytes are read out as a copy.
 */
package com.newland.mtype.module.common.emv;

/**
 * A bit field of EMV terminal data. Bits count from the most significant bit of the first byte:
 * bit 0 is byte 1 b8, bit 7 is byte 1 b1, bit 8 is byte 2 b8, and so on.
 */
public abstract class AbstractBitSetting {

	private final byte[] bytes;

	/**
	 * The length is in bytes and all bits start at 0.
	 */
	protected AbstractBitSetting(int length) {
		this.bytes = new byte[length];
	}

	/**
	 * Bit 10 maps to bytes[10/8] = bytes[1] with mask 0x80 >>> (10%8) = 0x20. A bit index outside
	 * 0 to length*8-1 throws ArrayIndexOutOfBoundsException.
	 */
	public void set(int bit) {
		bytes[bit / 8] |= (byte) (0x80 >>> (bit % 8));
	}

	public void unset(int bit) {
		// Clears with the inverted mask; for bit 10 that is AND 0xDF on bytes[1].
		bytes[bit / 8] &= (byte) ~(0x80 >>> (bit % 8));
	}

	public byte[] toByteArray() {
		// Returns a copy, so a caller cannot change the bits after reading them.
		return bytes.clone();
	}

	public int getLength() {
		return bytes.length;
	}
}
