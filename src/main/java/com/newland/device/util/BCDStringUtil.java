/*
 * Reads the first digits BCD digits into text through BcdUtils, then parses that text as a decimal
 * int.
 */
package com.newland.device.util;

import com.newland.util.codec.BcdUtils;

/**
 * Reads BCD digits as a number.
 */
public class BCDStringUtil
{
	/**
	 * @param digits number of BCD digits in bcd, e.g. 4 for two bytes
	 */
	public static int parseBcd(byte[] bcd, int digits)
	{
		return Integer.parseInt(BcdUtils.toHex(bcd, digits));
	}
}
