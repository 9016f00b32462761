/*
 * Formats bytes for logs as uppercase hex pairs, separated by spaces, sixteen per line; null gives
 * the text null.
 */
package com.newland.mtype.util;

/**
 * Hex dumps for the logs.
 */
public final class Dump {

	private Dump() {
	}

	public static String getHexDump(byte[] b) {
		if (b == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (i > 0) {
				sb.append(i % 16 == 0 ? '\n' : ' ');
			}
			sb.append(ISOUtils.hexString(new byte[] { b[i] }));
		}
		return sb.toString();
	}
}
