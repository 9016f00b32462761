package unnamed;

/**
 * Hex helpers. Every byte renders as two uppercase digits, high nibble first.
 */
public class HexUtil {

	public static String hexDump(byte[] b) {
		return hexDump(b, 0, b.length);
	}

	/**
	 * This will return an empty String if b is zero-length.
	 */
	public static String hexString(byte[] b) {
		return hexString(b, 0, b.length);
	}

	/**
	 * Each row is "\n0x" plus the 8-digit offset, up to 16 " XX" groups, then one character per
	 * byte; only 0x21..0x7D print as themselves, all others as '.'.
	 */
	public static String hexDump(byte[] bArr, int offset, int length) {
		StringBuilder hex = new StringBuilder();
		StringBuilder c = new StringBuilder();
		byte[] k = new byte[16];
		int a = offset;
		int j = length;
		int l;
		int n;
		int o = 0;

		hex.append("\n0x");
		hex.append(intToHex(a));

		for (int i = offset; i < (offset + j); i++) {
			if (o == 16) {
				// append the char string till the previous 16 bytes
				hex.append(" ");
				for (int n1 = 0; n1 < 16; n1++) {
					if (k[n1] > 0x20 && k[n1] < 0x7E) {
						c.append(new String(k, n1, 1));
					} else {
						c.append(".");
					}
				}
				hex.append(c);
				hex.append("\n0x");
				hex.append(intToHex(i));
				o = 0;
				c.setLength(0);
			}
			l = bArr[i];
			hex.append(" ");
			// The byte sign-extends into l, so the mask keeps just one nibble: byte 0xAB (-85)
			// gives 'A' then 'B'.
			hex.append(hexChars[l >>> 4 & 0x0f]);
			hex.append(hexChars[l & 0x0f]);
			k[o] = (byte) l;
			o++;
		}

		// all the elements are printed from the array add pending spaces and
		// chars
		if (o != 16) {
			// Pads each missing byte's 3-character slot plus one separator so the character column
			// lines up: o = 10 gives 19 spaces. A zero length gives 49.
			n = ((16 - o) * 3) + 1;
			for (int m = 0; m < n; m++) {
				hex.append(" ");
			}
			for (int m = 0; m < o; m++) {
				if (k[m] > 0x20 && k[m] < 0x7E) {
					c.append(new String(k, m, 1));
				} else {
					c.append(".");
				}
			}
			hex.append(c);
		}
		return new String(hex);
	}

	/**
	 * This will return an empty String if length is zero.
	 */
	public static String hexString(byte[] a, int offset, int length) {
		// Two characters per byte; length 0 yields "".
		char[] b = new char[(2 * (length))];
		int k = 0;
		int i = offset;
		int l;
		for (i = offset; i < (offset + length); i++) {
			l = (int) a[i];
			b[k++] = hexChars[l >>> 4 & 0x0f];
			b[k++] = hexChars[l & 0x0f];
		}
		return new String(b);
	}

	public static final char[] hexChars = new char[] { '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Always 8 digits: 255 gives "000000FF".
	 */
	public static String intToHex(int i) {
		return hexString(intToBytes(i));
	}

	public static byte[] byteToBytes(byte b) {
		byte[] bArray = new byte[1];
		bArray[0] = b;
		return bArray;
	}

	public static byte[] shortToBytes(short i) {
		byte[] bArray = new byte[2];
		bArray[1] = (byte) (i & 0xff);
		bArray[0] = (byte) (i >> 8 & 0xff);
		return bArray;
	}

	public static String byteToHex(byte b) {
		return hexString(byteToBytes(b));
	}

	public static String shortToHex(short i) {
		return hexString(shortToBytes(i));
	}

	/**
	 * Big-endian conversion of an int to four bytes.
	 */
	public static byte[] intToBytes(int i) {
		// Example: 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}.
		byte[] bArray = new byte[4];
		// convert low order byte
		bArray[3] = (byte) (i & 0xff);
		// convert the bits between the high and low order
		bArray[2] = (byte) (i >> 8 & 0xff);
		bArray[1] = (byte) (i >> 16 & 0xff);
		// convert high order byte
		bArray[0] = (byte) (i >> 24 & 0xff);

		return bArray;
	}


	/**
	 * Accepts 0-9, A-F and a-f; anything else throws RuntimeException.
	 */
	public static int hexDigitValue(char digit) {
		if (digit >= '0' && digit <= '9') {
			return (digit - 0x30);
		} else if (digit >= 'A' && digit <= 'F') {
			return (digit - 0x41) + 10;

		} else if (digit >= 'a' && digit <= 'f') {
			return (digit - 0x61) + 10;

		} else {
			throw new RuntimeException("Invalid hex char '" + digit + "'");
		}

	}

	/**
	 * Text must have even length, or charAt(i+1) throws on the last digit. "0aFF" gives {0x0A,
	 * 0xFF}.
	 */
	public static byte[] fromHex(String text) {
		int length = text.length();
		byte[] bytes = new byte[length/2];
		for(int i=0; i<length;i+=2) {
			int high = hexDigitValue(text.charAt(i));
			int low = hexDigitValue(text.charAt(i+1));
			bytes[i/2] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	/**
	 * The fields the reader appends to a card record: a length byte, then the reader's ID
	 * ("posID", as hex). Empty data gives an empty table.
	 */
	public static java.util.Hashtable<String, String> parseFields(int mode, byte[] data) {
		java.util.Hashtable<String, String> fields = new java.util.Hashtable<String, String>();
		if (data.length > 0) {
			int len = Math.min(data[0] & 0xFF, data.length - 1);
			fields.put("posID", hexString(data, 1, len));
		}
		return fields;
	}
}
