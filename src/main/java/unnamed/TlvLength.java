/*
 * An immutable pair of a value's length in bytes and the offset at which the value begins, both
 * fixed at construction.
 */
package unnamed;

/**
 * A TLV value length in bytes and the offset where the value starts.
 */
public class TlvLength {
    private final int length;
    private final int offset;

    public TlvLength(int length, int offset) {
        this.length = length;
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return offset;
    }
}
