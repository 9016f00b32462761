/*
 * Splits a byte array into a list of tag and one-byte length pairs. Tag.parse reads each tag from
 * the shared ByteBuffer, and the parser then reads the length byte right after it. No value bytes
 * are read, so the input must be a plain list of tag/length pairs.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DolParser {
    public List<DolElement> parse(byte[] data) {
        ArrayList<DolElement> elements = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        while (buffer.hasRemaining()) {
            // Tag.parse must run first because both calls advance the same buffer. The length byte
            // is signed, so 0x80 and above give negative lengths. Input that ends right after a
            // tag throws BufferUnderflowException.
            elements.add(new DolElement(Tag.parse(buffer), buffer.get()));
        }
        return elements;
    }

    public static class DolElement {
        public final int length;
        public final Tag tag;

        public DolElement(Tag tag, int length) {
            this.length = length;
            this.tag = tag;
        }

        public int getLength() {
            return length;
        }

        public Tag getTag() {
            return tag;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || DolElement.class != obj.getClass()) {
                return false;
            }
            DolElement other = (DolElement) obj;
            if (length != other.length) {
                return false;
            }
            Tag ownTag = tag;
            return ownTag != null ? ownTag.equals(other.tag) : other.tag == null;
        }

        @Override
        public int hashCode() {
            Tag ownTag = tag;
            // Combines tag and length as equals compares them, with a null tag counted as 0.
            return ((ownTag != null ? ownTag.hashCode() : 0) * 31) + length;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("DOLElement{");
            sb.append("tag=");
            sb.append(tag);
            sb.append(", length=");
            sb.append(length);
            sb.append('}');
            return sb.toString();
        }
    }
}
