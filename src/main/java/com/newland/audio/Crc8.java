/*
 * Computes a one-byte checksum over a slice of a byte array by table lookup: each input byte is
 * combined with the running value by exclusive-or, and the result indexes crcTable, whose entry
 * becomes the new running value. The table is the only data, and computeChecksum only reads it.
 */
package com.newland.audio;

public final class Crc8 {
    /**
     * Lookup table indexed by values 0 to 255, which is the masked exclusive-or of the running
     * value and the next data byte. Entries are stored as signed bytes, so values above 127 appear
     * negative, and changing any entry changes every checksum computed with it.
     */
    public static final byte[] crcTable = new byte[]{(byte) 0, (byte) 94, (byte) -68, (byte) -30, (byte) 97, (byte) 63, (byte) -35, (byte) -125, (byte) -62, (byte) -100, (byte) 126, (byte) 32, (byte) -93, (byte) -3, (byte) 31, (byte) 65, (byte) -99, (byte) -61, (byte) 33, (byte) 127, (byte) -4, (byte) -94, (byte) 64, (byte) 30, (byte) 95, (byte) 1, (byte) -29, (byte) -67, (byte) 62, (byte) 96, (byte) -126, (byte) -36, (byte) 35, (byte) 125, (byte) -97, (byte) -63, (byte) 66, (byte) 28, (byte) -2, (byte) -96, (byte) -31, (byte) -65, (byte) 93, (byte) 3, (byte) -128, (byte) -34, (byte) 60, (byte) 98, (byte) -66, (byte) -32, (byte) 2, (byte) 92, (byte) -33, (byte) -127, (byte) 99, (byte) 61, (byte) 124, (byte) 34, (byte) -64, (byte) -98, (byte) 29, (byte) 67, (byte) -95, (byte) -1, (byte) 70, (byte) 24, (byte) -6, (byte) -92, (byte) 39, (byte) 121, (byte) -101, (byte) -59, (byte) -124, (byte) -38, (byte) 56, (byte) 102, (byte) -27, (byte) -69, (byte) 89, (byte) 7, (byte) -37, (byte) -123, (byte) 103, (byte) 57, (byte) -70, (byte) -28, (byte) 6, (byte) 88, (byte) 25, (byte) 71, (byte) -91, (byte) -5, (byte) 120, (byte) 38, (byte) -60, (byte) -102, (byte) 101, (byte) 59, (byte) -39, (byte) -121, (byte) 4, (byte) 90, (byte) -72, (byte) -26, (byte) -89, (byte) -7, (byte) 27, (byte) 69, (byte) -58, (byte) -104, (byte) 122, (byte) 36, (byte) -8, (byte) -90, (byte) 68, (byte) 26, (byte) -103, (byte) -57, (byte) 37, (byte) 123, (byte) 58, (byte) 100, (byte) -122, (byte) -40, (byte) 91, (byte) 5, (byte) -25, (byte) -71, (byte) -116, (byte) -46, (byte) 48, (byte) 110, (byte) -19, (byte) -77, (byte) 81, (byte) 15, (byte) 78, (byte) 16, (byte) -14, (byte) -84, (byte) 47, (byte) 113, (byte) -109, (byte) -51, (byte) 17, (byte) 79, (byte) -83, (byte) -13, (byte) 112, (byte) 46, (byte) -52, (byte) -110, (byte) -45, (byte) -115, (byte) 111, (byte) 49, (byte) -78, (byte) -20, (byte) 14, (byte) 80, (byte) -81, (byte) -15, (byte) 19, (byte) 77, (byte) -50, (byte) -112, (byte) 114, (byte) 44, (byte) 109, (byte) 51, (byte) -47, (byte) -113, (byte) 12, (byte) 82, (byte) -80, (byte) -18, (byte) 50, (byte) 108, (byte) -114, (byte) -48, (byte) 83, (byte) 13, (byte) -17, (byte) -79, (byte) -16, (byte) -82, (byte) 76, (byte) 18, (byte) -111, (byte) -49, (byte) 45, (byte) 115, (byte) -54, (byte) -108, (byte) 118, (byte) 40, (byte) -85, (byte) -11, (byte) 23, (byte) 73, (byte) 8, (byte) 86, (byte) -76, (byte) -22, (byte) 105, (byte) 55, (byte) -43, (byte) -117, (byte) 87, (byte) 9, (byte) -21, (byte) -75, (byte) 54, (byte) 104, (byte) -118, (byte) -44, (byte) -107, (byte) -53, (byte) 41, (byte) 119, (byte) -12, (byte) -86, (byte) 72, (byte) 22, (byte) -23, (byte) -73, (byte) 85, (byte) 11, (byte) -120, (byte) -42, (byte) 52, (byte) 106, (byte) 43, (byte) 117, (byte) -105, (byte) -55, (byte) 74, (byte) 20, (byte) -10, (byte) -88, (byte) 116, (byte) 42, (byte) -56, (byte) -106, (byte) 21, (byte) 75, (byte) -87, (byte) -9, (byte) -74, (byte) -24, (byte) 10, (byte) 84, (byte) -41, (byte) -119, (byte) 107, (byte) 53};

    /**
     * Covers bArr from index i inclusive to i2 exclusive, starting from 0. When i is not below i2,
     * no byte is read and the result is 0, and an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte computeChecksum(byte[] bArr, int i, int i2) {
        byte b = (byte) 0;
        while (i < i2) {
            // The mask turns the signed exclusive-or into a table index: byte 0x80 is -128 in
            // Java, and with a running value of 0 the result -128 masked with 255 gives index 128
            // rather than a negative index.
            b = crcTable[(bArr[i] ^ b) & 255];
            i++;
        }
        return b;
    }
}
