/*
 * Formats a byte record as labelled hex text, one field per line. Four single-byte fields and the
 * variable-length data are read from the front, and a 20-byte hash and one trailer byte are
 * located from the end.
 */
package unnamed;

import com.raltevan.sdk.miura.emv.tlv.ISOUtil;

public class DynamicDataParser {
    public String describe(byte[] raw, int rawLength){
        StringBuilder stringBuilder = new StringBuilder();

        String header = ISOUtil.hexString(raw, 0, 1);
        String format = ISOUtil.hexString(raw, 1, 1);
        String hashAlgorithm = ISOUtil.hexString(raw, 2, 1);
        String dynamicDataLengthHex = ISOUtil.hexString(raw, 3, 1);

        // The fourth byte gives the data length, from 0 to 255. For example, hex 10 parses to 16,
        // so the data spans offsets 4 to 19.
        int dynamicDataLength = Integer.parseInt(dynamicDataLengthHex, 16);
        String dynamicData = ISOUtil.hexString(raw, 4, dynamicDataLength);

        // The hash begins 21 bytes before the end; e.g. rawLength 60 gives offset 39,
        // hash at 39 to 58 and trailer at 59.
        int hashOffset = (rawLength - 21);

        // The data and the hash are located from opposite ends, and their positions are never
        // checked against each other.
        String dynamicHash = ISOUtil.hexString(raw, hashOffset, 20);
        String trailer = ISOUtil.hexString(raw, hashOffset + 20, 1);

        stringBuilder
                .append("Header: ").append(header).append("\n")
                .append("Format: ").append(format).append("\n")
                .append("Hash algorithm: ").append(hashAlgorithm).append("\n")
                .append("Dynamic data length: ").append(dynamicDataLengthHex).append(" (").append(dynamicDataLength).append(")").append("\n")
                .append("Dynamic data: ").append(dynamicData).append("\n")
                .append("Hash: ").append(dynamicHash).append("\n")
                .append("Trailer: ").append(trailer).append("\n");

        return stringBuilder.toString();
    }
}
