/*
 * Maps enum constants to byte codes and back by ordinal. serialize returns the table row at the
 * constant's ordinal. deserialize compares the bytes with each row in turn and returns the
 * constant at the first equal row. An empty table switches both directions to a single ordinal
 * byte.
 */
package com.newland.mtypex.serializer;

import java.util.Arrays;

/**
 * Enum field codec: row i of the table is the code of the i-th constant.
 * <p>
 * Where a table is left empty, each constant is sent as its own ordinal in one byte; the enums
 * concerned say so where they are declared.
 */
public class EnumSerializer implements Serializer {

	private final Class<? extends Enum<?>> enumClass;

	private final byte[][] codes;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public EnumSerializer(Class enumClass, byte[][] codes) {
		this.enumClass = enumClass;
		this.codes = codes;
	}

	@Override
	public byte[] serialize(Object obj) throws Exception {
		int ordinal = ((Enum<?>) obj).ordinal();
		// An empty table means one byte holding the ordinal; for example, the third constant is
		// sent as 0x02.
		if (codes.length == 0) {
			return new byte[] { (byte) ordinal };
		}
		// The stored row itself is returned, not a copy. An ordinal past the last row throws
		// ArrayIndexOutOfBoundsException.
		return codes[ordinal];
	}

	@Override
	public Object deserialize(byte[] data, int offset, int len) throws Exception {
		Enum<?>[] constants = enumClass.getEnumConstants();
		byte[] code = Arrays.copyOfRange(data, offset, offset + len);
		if (codes.length == 0) {
			// Only the last byte of the slice counts, read as unsigned; for example, bytes 0x00
			// 0x02 give ordinal 2.
			int ordinal = code[len - 1] & 0xFF;
			if (ordinal < constants.length) {
				return constants[ordinal];
			}
		}
		// An ordinal byte beyond the constants gets past the check above. Because the table is
		// empty, the loop then does nothing and the exception is thrown.
		for (int i = 0; i < codes.length && i < constants.length; i++) {
			if (Arrays.equals(codes[i], code)) {
				return constants[i];
			}
		}
		throw new IllegalArgumentException("no " + enumClass.getSimpleName() + " for code " + Arrays.toString(code));
	}
}
