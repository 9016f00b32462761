/*
 * Gives FieldRuleDecoder pairs of a hex bit mask and its meaning for the card transaction
 * qualifiers; each mask has exactly one bit set.
 */
package unnamed;

/**
 * Card transaction qualifiers (tag 9F6C, 2 bytes): the bits that are set.
 */
public class CtqTagHandler extends FieldRuleDecoder {
    public CtqTagHandler() {
        // The masks run from the highest bit down; bits 0100 and 0020 through 0001 have no entry.
        super(4,
                "8000", "Online PIN required",
                "4000", "Signature required",
                "2000", "Go online if offline data authentication fails and reader is online capable",
                "1000", "Switch interface if offline data authentication fails and reader supports contact chip",
                "0800", "Go online if application expired",
                "0400", "Switch interface for cash transactions",
                "0200", "Switch interface for cashback transactions",
                "0080", "Consumer device CVM performed",
                "0040", "Card supports issuer update processing at the POS");
    }
}
