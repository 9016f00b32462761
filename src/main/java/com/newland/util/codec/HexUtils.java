/*
 * Formats bytes as uppercase, space-separated hex text, using two 256-entry lookup tables that the
 * static block builds once.
 */
package com.newland.util.codec;

/**
 * Hex工具。
 *
 */
public class HexUtils {	
	public final static byte[] HI_DIGITS;
	public final static byte[] LO_DIGITS;

	static {
		byte[] digits = new byte[] { '0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		HI_DIGITS = new byte[256];
		LO_DIGITS = new byte[256];
		// Index i is the unsigned byte value; for example, 0xA7 maps to 'A' in HI_DIGITS and to
		// '7' in LO_DIGITS.
		for (int i = 0; i < 256; i++) {
			HI_DIGITS[i] = (byte) digits[i >>> 4];
			LO_DIGITS[i] = (byte) digits[i & 0xF];
		}
	}
	
	/**
	 * 
	 * @param bs 字节
	 * @return 以空格分隔的十六进制字符串，空输入返回""
	 */
	public static String toHex(byte[] bs){
		// Null or empty input gives "" here, whereas the three-argument form returns "empty" for
		// the same input.
		if(bs==null||bs.length==0)return "";
		return toHex(bs, 0, bs.length);
	}
	
	/**
	 * 
	 * @param bytes 字节
	 * @param offset 起始位置
	 * @param len 长度
	 * @return 以空格分隔的十六进制字符串
	 */
	public static String toHex(byte[] bytes, int offset, int len) {
		if (bytes == null || bytes.length == 0)
			return "empty";
		if (offset >= bytes.length)
			return "out of length,totallen:" + bytes.length + ",offset:"
					+ offset;
		StringBuffer sb = new StringBuffer();
		// Masking with 0xFF turns negative bytes into table indexes 128 to 255.
		int bb = bytes[offset] & 0XFF;
		sb.append((char) HI_DIGITS[bb]);
		sb.append((char) LO_DIGITS[bb]);
		// The loop stops at the array end or after len bytes, whichever comes first; for example,
		// {0x0A, 0xFF} with offset 0 and length 2 gives "0A FF".
		for (int i = offset + 1; i < bytes.length && i - offset < len; i++) {
			sb.append(' ');
			bb = bytes[i] & 0XFF;
			sb.append((char) HI_DIGITS[bb]);
			sb.append((char) LO_DIGITS[bb]);
		}
		return sb.toString();
	}
	
	
}
