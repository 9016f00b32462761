/*
 * Converts between numbers and packed BCD, which holds two decimal digits per byte with the high
 * digit first. toBcd packs a long, toBcdPadded left-pads that result with zero bytes, and toHex
 * and parseBcd read the digits back.
 */
package com.newland.util.codec;

import java.nio.ByteBuffer;

/**
 * 
 * BCD码转换工具。
 *
 */
public class BcdUtils {
	
	/**
	 * @return 0
	 */
	public static int zero() {
		return 0;
	}
	
	/**
	 * BCD字节转为数字字符串。长度为奇数时跳过首个半字节，'d'输出为'='。
	 * @param hexChars BCD字节
	 * @param numBytes 数字位数
	 * @return 数字字符串
	 */
	public static String toHex(byte[] hexChars, int numBytes) {
  		StringBuilder sb = new StringBuilder(numBytes);
  
  		// numBytes counts digits. For an odd count the walk starts at nibble 1, skipping the
  		// unused high nibble of the first byte; for example, {0x01,0x23} with 3 gives "123".
  		int j = ((numBytes & 1) == 1) ? 1 : 0;
  		for (int end = numBytes + j; j < end; j++) {
  			
  			int shif = (j & 1) == 1 ? 0 : 4;
  			char dig = Character.forDigit(hexChars[j >> 1] >> shif & 0xF, 16);
  			// Character.forDigit returns lowercase letters, so nibble 0xD is caught here and
  			// written as '='.
  			if (dig == 'd') {
  				dig = '=';
  			}
  			sb.append(dig);
  		}
  		return sb.toString();
  	}
	
	/**
	 * 数字转为BCD字节，高位在前。
	 * @param number 数字
	 * @return BCD字节
	 */
	public static byte[] toBcd(long number) {
		long num = number;
		int len = 0;
        long tempNum = number;
		// Counts decimal digits, so 0 gives no digits and an empty array, which toBcdPadded then
		// turns into all zero bytes.
		while (tempNum != 0) {
			tempNum=tempNum/10;
			++len;
		}
		boolean hasHalf = ((len % 2) != 0);
		int byteNum = (len % 2) == 0 ? (len / 2) : (len + 1) / 2;
		byte[] hexaArrayBCD = new byte[byteNum];
		for (int i = 0; i < len; i++) {
			byte temp = (byte) (num % 10);
			if (hasHalf && i == len - 1) {
				hexaArrayBCD[i / 2] = (temp);
			} else {
				if (i % 2 == 0) {
					hexaArrayBCD[i / 2] = (temp);
				} else {
					hexaArrayBCD[i / 2] |= (byte) (temp << 4);
				}
			}
			num = num / 10;
		}
		// The digits were filled least significant first, so reversing the bytes puts the high
		// digits first: 12345 builds {0x45,0x23,0x01} and is returned as {0x01,0x23,0x45}.
		for (int i = 0; i < hexaArrayBCD.length / 2; i++) {
			byte temp = hexaArrayBCD[i];
			hexaArrayBCD[i] = hexaArrayBCD[hexaArrayBCD.length - i - 1];
			hexaArrayBCD[hexaArrayBCD.length - i - 1] = temp;
		}
		return hexaArrayBCD;
	}
	
	/**
	 * BCD解析为整数。
	 * @param bcds bcd array
	 * @param totallen 数字位数
	 * @return 整数值
	 */
	public static int parseBcd(byte[] bcds, int totallen){
		String hexstr = toHex(bcds,totallen);
		return Integer.parseInt(hexstr);
	}
	
	/**
	 * bcd对齐
	 * @param number 数字
	 * @param totalneedLen 总字节长度
	 * @return 高位补0的BCD字节
	 */
	public static byte[] toBcdPadded(long number, int totalneedLen){
		byte[] bcds = BcdUtils.toBcd(number);
		ByteBuffer bf = ByteBuffer.allocate(totalneedLen);
		// For example, 123 with length 3 gives {0x00,0x01,0x23}. A result longer than totalneedLen
		// makes put throw BufferOverflowException.
		int paddedlen = totalneedLen -bcds.length;
		while(paddedlen-->0){
			bf.put((byte)0);
		}
		bf.put(bcds);//高字节放0
		return bf.array();
	}
}
