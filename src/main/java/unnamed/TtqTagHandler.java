/*
 * Passes FieldRuleDecoder pairs of a four-byte hex mask and a text, each pair standing for one bit
 * of the qualifier.
 */
package unnamed;

/**
 * Terminal transaction qualifiers (tag 9F66, 4 bytes): the bits that are set.
 */
public class TtqTagHandler extends FieldRuleDecoder {
    public TtqTagHandler() {
        // Bits without a pair here, such as 40000000, have no text; a value of 24000000 has the
        // qVSDC and Online PIN bits set.
        super(8,
                "80000000", "MSD supported",
                "20000000", "qVSDC supported",
                "10000000", "EMV contact chip supported",
                "08000000", "Offline-only reader",
                "04000000", "Online PIN supported",
                "02000000", "Signature supported",
                "01000000", "Offline data authentication for online authorizations supported",
                "00800000", "Online cryptogram required",
                "00400000", "CVM required",
                "00200000", "Offline PIN supported",
                "00008000", "Issuer update processing supported",
                "00004000", "Consumer device CVM supported");
    }
}
