package unnamed;

import com.raltevan.sdk.miura.emv.tlv.ISOUtil;

/**
 * Formats an EMV certificate byte array into a human-readable string.
 */
public class EmvCertificateFormatter {

    /** Bytes of the certificate outside the public key field (15 leading, 20 hash, 1 trailer). */
    private static final int MIN_CERT_TOTAL_LENGTH = 36;

    /**
     * Builds a formatted string with the EMV certificate fields.
     *
     * @param certData            raw certificate bytes
     * @param publicInfoLength    certificate length used to locate the public key, hash and trailer
     */
    public String formatCertificate(byte[] certData, int publicInfoLength) {

        // Certificate header and metadata fields
        String header            = ISOUtil.hexString(certData, 0, 1);
        // Fixed offsets 0 to 14 cover the 15 leading bytes counted in MIN_CERT_TOTAL_LENGTH;
        // certData must hold at least publicInfoLength bytes.
        String format            = ISOUtil.hexString(certData, 1, 1);
        String pan               = ISOUtil.hexString(certData, 2, 4);
        String expiryDate        = ISOUtil.hexString(certData, 6, 2);
        String serialNumber      = ISOUtil.hexString(certData, 8, 3);
        String hashAlgorithmId   = ISOUtil.hexString(certData, 11, 1);
        String pkAlgorithmId     = ISOUtil.hexString(certData, 12, 1);
        String pkLength          = ISOUtil.hexString(certData, 13, 1);
        // Byte 13 is read as an unsigned value, e.g. "90" gives 144. It sets only the length of
        // the second key slice.
        int    pkRemainerLength  = Integer.parseInt(pkLength, 16);
        String pkExponentLength  = ISOUtil.hexString(certData, 14, 1);
        // Slice of publicInfoLength - 36 bytes from offset 15, so publicInfoLength must be at
        // least 36. For example, 144 gives 108 bytes at offsets 15 to 122.
        String pkExponent        = ISOUtil.hexString(certData, 15, publicInfoLength - MIN_CERT_TOTAL_LENGTH);
        // This slice also starts at offset 15 and holds the key bytes present in the key field.
        // Its length comes from byte 13, capped at the key field length from publicInfoLength.
        String pkRemainer        = ISOUtil.hexString(certData, 15,
                Math.min(pkRemainerLength, publicInfoLength - MIN_CERT_TOTAL_LENGTH));

        // Calculate offsets for trailing data
        int hashStart   = publicInfoLength + 15 - MIN_CERT_TOTAL_LENGTH;
        int hashLength  = 20;
        // The 20-byte hash follows the key field and the trailer is the final byte. For
        // publicInfoLength 144, the hash spans 123 to 142 and the trailer is byte 143.
        int trailerStart = hashStart + hashLength;

        String hash     = ISOUtil.hexString(certData, hashStart, hashLength);
        String trailer  = ISOUtil.hexString(certData, trailerStart, 1);

        StringBuilder sb = new StringBuilder();
        sb.append("Header: ")                    .append(header).append("\n");
        sb.append("Format: ")                    .append(format).append("\n");
        sb.append("Identifier (PAN prefix): ")   .append(pan).append("\n");
        sb.append("Expiry Date (MMYY): ")        .append(expiryDate).append("\n");
        sb.append("Serial number: ")             .append(serialNumber).append("\n");
        sb.append("Hash algorithm: ")            .append(hashAlgorithmId).append("\n");
        sb.append("Public key algorithm: ")      .append(pkAlgorithmId).append("\n");
        sb.append("Public key length: ")         .append(pkLength)
            .append(" (").append(pkRemainerLength).append(")").append("\n");
        sb.append("Public key exponent length: ").append(pkExponentLength).append("\n");
        sb.append("Public key: ")                .append(pkExponent).append("\n");
        sb.append("          : ")              .append(pkRemainer).append("\n");
        sb.append("Hash: ")                      .append(hash).append("\n");
        sb.append("Trailer: ")                   .append(trailer).append("\n");

        return sb.toString();
    }
}
