/*
 * Static byte and hex helpers. dumpString builds a readable dump of raw bytes, and the hex methods
 * pass straight through to HexUtil.
 */
package com.raltevan.sdk.miura.emv.tlv;

import unnamed.HexUtil;

/**
 * Byte and hex helpers of the SDK; the hex work is done by {@link HexUtil}.
 */
public class ISOUtil {

	/**
	 * Printable bytes as text, others as {XX}; null gives "null".
	 */
	public static String dumpString(byte[] b) {
		if (b == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (byte c : b) {
			// Printable ASCII from space to tilde, plus newline, carriage return and tab, stays as
			// text; for example, byte 0x41 prints as A. Bytes 0x80 and above are negative in Java,
			// so they fail the first test and are always written in hex.
			if (c >= 0x20 && c < 0x7F || c == '\n' || c == '\r' || c == '\t') {
				sb.append((char) c);
			} else {
				sb.append('{').append(HexUtil.byteToHex(c)).append('}');
			}
		}
		return sb.toString();
	}

	public static byte[] hex2byte(String s) {
		return HexUtil.fromHex(s);
	}

	public static String hexString(byte[] b) {
		return HexUtil.hexString(b);
	}

	public static String hexString(byte[] b, int offset, int length) {
		return HexUtil.hexString(b, offset, length);
	}
}
