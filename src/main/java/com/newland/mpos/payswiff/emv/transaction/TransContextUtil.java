/*
 * Packs a set of EMV tags into one byte array, each tag as ISOUtils.intToBytes gives it, in the
 * set's iteration order.
 */
package com.newland.mpos.payswiff.emv.transaction;

import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.util.Set;

/**
 * The tag list a transaction step asks the device to return: each tag in four bytes, as the
 * other EMV module of this SDK sends it (MeEmvModule.encodeTags).
 */
public final class TransContextUtil {

	private TransContextUtil() {
	}

	public static byte[] encodeTags(Set<Integer> tags) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Integer tag : tags) {
			// At four bytes per tag, three tags give 12 bytes and an empty set gives an empty
			// array. With a HashSet, the order need not match insertion order.
			byte[] b = ISOUtils.intToBytes(tag, true);
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}
}
