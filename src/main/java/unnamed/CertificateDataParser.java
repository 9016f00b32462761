/*
 * Turns a recovered certificate block into a labelled text dump of its fields, each shown as hex
 * at fixed offsets. The fields are a one-byte header, format, a 10-byte PAN, a 2-byte expiry, a
 * 3-byte serial, the algorithm bytes, the key length and exponent length, and a key part. These
 * are followed by a 20-byte hash and a one-byte trailer.
 */
package unnamed;

import com.raltevan.sdk.miura.emv.tlv.ISOUtil;

public class CertificateDataParser {

    public String parseRecoveredData(byte[] recoveredData, int publicKeyLength) {
        String header = ISOUtil.hexString(recoveredData, 0, 1);
        String certificateFormat = ISOUtil.hexString(recoveredData, 1, 1);
        String pan = ISOUtil.hexString(recoveredData, 2, 10);
        String expirationDate = ISOUtil.hexString(recoveredData, 12, 2);
        // Month is hexString(12, 1). Year is hexString(13, 1)
        String serialNumber = ISOUtil.hexString(recoveredData, 14, 3);
        String hashAlgorithm = ISOUtil.hexString(recoveredData, 17, 1);
        String publicKeyAlgorithm = ISOUtil.hexString(recoveredData, 18, 1);
        String publicKeyLengthStr = ISOUtil.hexString(recoveredData, 19, 1);
        // Byte 19 is parsed as a hex number only for display and does not drive any offset.
        int pkLengthInt = Integer.parseInt(publicKeyLengthStr, 16);
        String pkExponentLength = ISOUtil.hexString(recoveredData, 20, 1);
        // The key part's size comes from the caller's publicKeyLength. For example, 128 gives 86
        // key bytes at 21 to 106, the hash at 107 to 126 and the trailer at 127.
        String actualPublicKey = ISOUtil.hexString(recoveredData, 21, publicKeyLength - 42);
        int headerIndex = 21 - 42 + publicKeyLength;
        String hash = ISOUtil.hexString(recoveredData, headerIndex, 20);

        String trailer = ISOUtil.hexString(recoveredData, headerIndex + 20, 1);

        String response = "Header: " + header +
                "\nFormat: " + certificateFormat +
                "\nPAN: " + pan +
                "\nExpiry Date (MMYY): " + expirationDate +
                "\nSerial number: " + serialNumber +
                "\nHash algorithm: " + hashAlgorithm +
                "\nPublic key algorithm: " + publicKeyAlgorithm +
                "\nPublic key length: " + publicKeyLengthStr + " (" + pkLengthInt + ")" +
                "\nPublic key exponent length: " + pkExponentLength +
                "\nPublic key: " + actualPublicKey +
                "\nHash: " + hash +
                "\nTrailer: " + trailer + "\n";
        return response;
    }

}
