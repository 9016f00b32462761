/*
 * Converts between bytes, hex text, ints and strings for frame building; hex conversion goes to
 * HexUtil and the other helpers build on it.
 */
package unnamed;

/**
 * Byte and hex helpers for the reader's frames. Hex is two uppercase digits per byte; numbers are
 * big-endian.
 */
public class PosPacketUtil {

    public static String bytesToHex(byte[] bytes) {
        return HexUtil.hexString(bytes);
    }

    public static byte[] hexToBytes(String hex) {
        return HexUtil.fromHex(hex);
    }

    /** The text whose character codes the hex gives: "4142" gives "AB". */
    public static String hexToString(String hex) {
        // Decodes with the platform default charset.
        return new String(hexToBytes(hex));
    }

    /** Unsigned big-endian value of up to four bytes: {0x01, 0x02} gives 258. */
    public static int bytesToInt(byte[] bytes) {
        // Each byte shifts the total left by eight, so only the last four bytes survive: {0xFF,
        // 0xFF, 0xFF, 0xFF} gives -1, not 4294967295.
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** The fewest big-endian bytes that hold the value: 0x1A gives {0x1A}, 0x123 gives {0x01, 0x23}. */
    public static byte[] intToHexByte(int value) {
        // n grows while set bits remain above the first n bytes, capped at four; 0 still gives the
        // single byte {0x00}, and a negative value always takes four.
        int n = 1;
        while (n < 4 && (value >>> (8 * n)) != 0) {
            n++;
        }
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[i] = (byte) (value >>> (8 * (n - 1 - i)));
        }
        return bytes;
    }

    public static byte[] intToBytes(int value) {
        return intToHexByte(value);
    }

    /** A two-byte length field. */
    public static byte[] intToLengthBytes(int value) {
        // Only the low 16 bits are kept, high byte first: 300 gives {0x01, 0x2C}.
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    public static byte[] intsToBytes(int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Keeps the low eight bits of each int, so 0x1FF becomes 0xFF.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** The hex of the string's characters: "AB" gives "4142". */
    public static String stringToHexCodes(String text) {
        // Encodes with the platform default charset, the inverse of hexToString.
        return bytesToHex(text.getBytes());
    }
}
