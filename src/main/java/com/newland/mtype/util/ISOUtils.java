/*
 * Static conversions between bytes, hex text, BCD digits and integers for building device frames;
 * the BCD routines go through the hex ones, since a BCD byte is two hex digits.
 */
package com.newland.mtype.util;

import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtypex.module.common.emv.EmvPackager;

/**
 * Byte, BCD and hex helpers of the device protocol, plus the factories of the TLV packages.
 */
public final class ISOUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private ISOUtils() {
	}

	public static String hexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(HEX[(x >> 4) & 0x0F]).append(HEX[x & 0x0F]);
		}
		return sb.toString();
	}

	public static byte[] hex2byte(String s) {
		// Odd-length input gets a leading 0, so "ABC" becomes 0A BC; non-hex characters make
		// parseInt throw NumberFormatException.
		if (s.length() % 2 != 0) {
			s = "0" + s;
		}
		byte[] r = new byte[s.length() / 2];
		for (int i = 0; i < r.length; i++) {
			r[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return r;
	}

	/** Packs the digits of s (0-9, A-F) two to a byte; an odd count gets a 0 on the left or right. */
	public static byte[] str2bcd(String s, boolean padLeft) {
		if (s.length() % 2 != 0) {
			// "123" packs to 01 23 with padLeft and to 12 30 without it.
			s = padLeft ? "0" + s : s + "0";
		}
		return hex2byte(s);
	}

	/** Reads len digits from b starting at byte offset; with an odd len, padLeft skips the first nibble. */
	public static String bcd2str(byte[] b, int offset, int len, boolean padLeft) {
		// Reads (len+1)/2 bytes: with len 3 over 01 23 the hex is "0123", giving "123" with
		// padLeft or "012" without.
		String s = hexString(java.util.Arrays.copyOfRange(b, offset, offset + (len + 1) / 2));
		if (len % 2 != 0) {
			s = padLeft ? s.substring(1) : s.substring(0, len);
		}
		return s;
	}

	/** value as a BCD number of digits digits (2-byte length prefix: intToBCD(n, 4, true)). */
	public static byte[] intToBCD(int value, int digits, boolean padLeft) {
		// 25 with 4 digits gives 00 25; a value with more digits than asked is not cut, so 12345
		// gives the three bytes 01 23 45.
		return str2bcd(padleft(Integer.toString(value), digits, '0'), padLeft);
	}

	public static byte[] packIntToBytes(int value, int len, boolean bigEndian) {
		byte[] r = new byte[len];
		for (int i = 0; i < len; i++) {
			int shift = 8 * (bigEndian ? len - 1 - i : i);
			// Java masks int shift counts to five bits, so byte positions past the fourth are set
			// to 0 here instead; 0x1234 in 2 bytes is 12 34 big-endian and 34 12 little-endian.
			r[i] = shift < 32 ? (byte) (value >>> shift) : 0;
		}
		return r;
	}

	public static int unPackIntFromBytes(byte[] b, int offset, int len, boolean bigEndian) {
		int v = 0;
		for (int i = 0; i < len; i++) {
			// With more than four bytes, the earliest bytes read shift out of the int.
			int x = b[offset + (bigEndian ? i : len - 1 - i)] & 0xFF;
			v = (v << 8) | x;
		}
		return v;
	}

	public static byte[] intToBytes(int value, int len, boolean bigEndian) {
		return packIntToBytes(value, len, bigEndian);
	}

	public static byte[] intToBytes(int value, boolean bigEndian) {
		return packIntToBytes(value, 4, bigEndian);
	}

	public static String padleft(String s, int len, char c) {
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < len; i++) {
			sb.append(c);
		}
		return sb.append(s).toString();
	}

	public static String padright(String s, int len, char c) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < len) {
			sb.append(c);
		}
		return sb.toString();
	}

	public static byte[] padLeft(byte[] b, int len, byte pad) {
		if (b.length >= len) {
			// The same array is given back, not a copy, when it is already long enough.
			return b;
		}
		byte[] r = new byte[len];
		java.util.Arrays.fill(r, 0, len - b.length, pad);
		System.arraycopy(b, 0, r, len - b.length, b.length);
		return r;
	}

	public static String unPadLeft(String s, char c) {
		int i = 0;
		// A non-empty string keeps at least one character: "0000" stripped of '0' gives "0".
		while (i < s.length() - 1 && s.charAt(i) == c) {
			i++;
		}
		return s.substring(i);
	}

	public static String unPadRight(String s, char c) {
		int i = s.length();
		while (i > 1 && s.charAt(i - 1) == c) {
			i--;
		}
		return s.substring(0, i);
	}

	public static EmvPackager newEmvPackager() {
		return new EmvPackager();
	}

	public static TLVPackage newTlvPackage() {
		return new TLVPackage();
	}
}
