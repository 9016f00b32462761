/*
 * Wraps the raw bytes of one tag; equality and hashing go by content, so a FieldKey and a Tag with
 * the same bytes are equal and hash alike, and parse reads one tag from a buffer for
 * TlvElement.parse.
 */
package unnamed;

import com.raltevan.sdk.miura.emv.tlv.ISOUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A BER-TLV tag. Its name is its hex text, e.g. "9F02".
 */
public class Tag {
    /**
     * Stored and returned as is, not copied, so changing the array alters equals and hashCode
     * while the tag sits in a map.
     */
    private final byte[] bytes;

    public Tag(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Reads one tag: when the low five bits of the first byte are all set, the bytes up to the
     * first one without bit 8 follow it.
     */
    public static Tag parse(ByteBuffer buffer) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte b = buffer.get();
        out.write(b);
        // Example: 9F has low bits 1F, so 02 is read and, bit 8 being clear, ends the tag 9F02; 5A
        // has low bits 1A and stays one byte. A buffer that runs out throws
        // BufferUnderflowException.
        if ((b & 0x1F) == 0x1F) {
            do {
                b = buffer.get();
                out.write(b);
            } while ((b & 0x80) != 0);
        }
        return new Tag(out.toByteArray());
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getName() {
        return ISOUtil.hexString(bytes);
    }

    /** The hex text and the name the registry gives the tag, e.g. "9F16 (Merchant Identifier)". */
    public String describe(FieldRegistry registry) {
        return getName() + " (" + registry.lookup(this).getName() + ")";
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Tag && Arrays.equals(bytes, ((Tag) obj).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return getName();
    }
}
