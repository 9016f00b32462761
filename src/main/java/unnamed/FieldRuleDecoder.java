/*
 * Turns a fixed-length hex field into the list of named rules whose bit masks are fully set in it.
 * The constructor pairs each mask with its name, each DecodeRule records the first non-zero byte
 * of its mask, and decode() shifts that index by the caller's bias to give each match a one-byte
 * span.
 */
package unnamed;

import com.raltevan.sdk.miura.emv.decoders.DecodeSession;
import com.raltevan.sdk.miura.emv.tlv.ISOUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a fixed-length hex field into the rules whose bit masks it matches
 */
public class FieldRuleDecoder implements FieldType {

    public final int length;
    public final List<DecodeRule> rules;

    public FieldRuleDecoder(int hex_length, String... hex_rules) {
        this.length = hex_length;
        this.rules = buildRules(hex_rules);
    }

    /**
     * Used to build rules for our decoder from pairs of hex mask and name
     */
    private List<DecodeRule> buildRules(String[] hex_rules) {

        // The assert runs only with assertions enabled; otherwise an odd count fails with
        // ArrayIndexOutOfBoundsException when the last mask looks for its name.
        assert hex_rules.length % 2 == 0;

        List<DecodeRule> rules = new ArrayList<DecodeRule>(hex_rules.length / 2);

        for (int i = 0; i < hex_rules.length; i += 2) {
            String hex = hex_rules[i];
            String name = hex_rules[i + 1];

            rules.add(new DecodeRule(hex, name));
        }

        return rules;
    }

    @Override
    public String validate(String hex_data) {

        // Returns null when valid. Only the character count is checked, not whether the characters
        // are hex digits.
        if (hex_data == null || hex_data.length() != length) {
            return String.format("Value must be exactly %d characters", length);
        }

        return null;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public List<CvmRuleEntry> decode(String hex_data, int bias, DecodeSession session) {
        // Long.parseLong is signed, so up to 15 hex digits always fit, and 16 digits parse only
        // when the first is below 8.
        long value = Long.parseLong(hex_data, 16);
        List<CvmRuleEntry> results = new ArrayList<CvmRuleEntry>();
        for (DecodeRule rule : rules) {
            if (rule.matches(value)) {
                // For a mask whose bytes are 00 80 the offset is 1; with bias 3 the entry spans 4
                // to 5.
                int offset = rule.getOffset() + bias;
                results.add(new CvmRuleEntry(rule.getHex(),rule.getName(), offset, offset + 1));
            }
        }
        return results;
    }

    /**
     * Used to define a single rule used by FieldRuleDecoder
     */
    private static class DecodeRule {
        public final int offset;
        public final long mask;
        public final String name;
        public final String hex;

        public DecodeRule(String hex, String name) {
            this.mask = Long.parseLong(hex, 16);
            this.hex = hex;
            this.name = name;
            this.offset = findOffset(hex);
        }

        private int findOffset(String hex) {
            byte[] tvr_bytes = ISOUtil.hex2byte(hex);
            for (int i = 0; i < tvr_bytes.length; i++) {
                if (tvr_bytes[i] != 0) {
                    return i;
                }
            }
            throw new IllegalArgumentException("No non-zero bits in " + hex);
        }

        /**
         * Used to get offset
         */
        public int getOffset() {
            return offset;
        }

        /**
         * Used to get name
         */
        public String getName() {
            return name;
        }

        /**
         * Matches rules
         */
        public boolean matches(long value) {
            // Every mask bit must be set: mask 0x0C matches 0x0E but not 0x08, since 0x08 & 0x0C =
            // 0x08.
            return (value & mask) == mask;
        }
        /**
         * Used to get Hex
         */
        public String getHex() {
            return hex;
        }
    }
}
