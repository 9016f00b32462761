package com.pax.gl.utils.impl;

/**
 * Stand-in for the byte conversions of the terminal vendor's general library (not on Maven
 * Central): only what the EasyLink client calls.
 */
public class Convert {
    public enum EEndian {
        LITTLE_ENDIAN,
        BIG_ENDIAN
    }

    /** Each byte as two hex digits, e.g. {0x12, 0xAB} gives "12AB". */
    public static String bcdToStr(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    public static short shortFromByteArray(byte[] b, int offset, EEndian endian) {
        int hi = endian == EEndian.BIG_ENDIAN ? b[offset] : b[offset + 1];
        int lo = endian == EEndian.BIG_ENDIAN ? b[offset + 1] : b[offset];
        return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
    }
}
