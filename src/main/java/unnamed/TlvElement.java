/*
 * Models parsed BER-TLV as a tree: parse walks a byte array tag by tag into Primitive leaves and,
 * when asked, ConstructedTag nodes built from a recursive parse of the value. getEncoded turns any
 * node back into tag, length and value bytes from the subclass's getValue, and the static find
 * picks an element from a flat list.
 */
package unnamed;

import com.raltevan.sdk.miura.errorHandling.TLVParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A TLV node: a tag and a value; ConstructedTag holds child nodes.
 */
public abstract class TlvElement {
    private final Tag tag;

    public TlvElement(Tag tag) {
        this.tag = tag;
    }

    public Tag getTag() {
        return tag;
    }

    public abstract byte[] getValue();

    public abstract TlvElement find(Tag tag);

    public abstract List<TlvElement> findAll(Tag tag);

    public abstract List<TlvElement> getChildren();

    /** Tag, BER length (one byte below 0x80, else 0x81 or 0x82 and the length) and value. */
    public byte[] getEncoded() throws IOException {
        byte[] value = getValue();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag.getBytes());
        // Worked lengths: 0x7F gives 7F; 0x80 gives 81 80; 0x1234 gives 82 12 34. The final write
        // keeps only the low byte, which is the whole length below 0x100.
        if (value.length > 0xFF) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length >= 0x80) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value);
        return out.toByteArray();
    }

    /** The value's bytes. */
    public byte[] getData() {
        return getValue();
    }

    /** The first element of the list with this tag, or null. */
    public static TlvElement find(List<TlvElement> elements, FieldKey key) {
        // Compares with Tag.equals, so any Tag with the same bytes matches; an empty list gives
        // null.
        for (TlvElement element : elements) {
            if (element.getTag().equals(key)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Reads BER-TLV data into its elements; with constructed, the value of a constructed tag (bit 6
     * of its first byte) is read into its children.
     */
    public static List<TlvElement> parse(byte[] data, boolean constructed) throws TLVParseException {
        List<TlvElement> elements = new ArrayList<TlvElement>();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        try {
            // An empty array gives an empty list; each pass reads tag, length and value in turn,
            // so elements keep their order.
            while (buffer.hasRemaining()) {
                Tag tag = Tag.parse(buffer);
                int length = buffer.get() & 0xFF;
                // Above 0x80 the low seven bits count the length bytes that follow, high first: 82
                // 01 00 gives 256.
                if (length > 0x80) {
                    int count = length & 0x7F;
                    length = 0;
                    for (int i = 0; i < count; i++) {
                        length = (length << 8) | (buffer.get() & 0xFF);
                    }
                }
                byte[] value = new byte[length];
                buffer.get(value);
                // With constructed false every element is a Primitive, even one whose tag has bit
                // 6 set.
                if (constructed && (tag.getBytes()[0] & 0x20) != 0) {
                    elements.add(new ConstructedTag(tag, parse(value, true)));
                } else {
                    elements.add(new Primitive(tag, value));
                }
            }
        } catch (BufferUnderflowException e) {
            throw new TLVParseException("TLV data ends early");
        }
        return elements;
    }

    /** An element whose value is plain bytes. */
    private static class Primitive extends TlvElement {
        private final byte[] value;

        Primitive(Tag tag, byte[] value) {
            super(tag);
            this.value = value;
        }

        @Override
        public byte[] getValue() {
            return value;
        }

        @Override
        public TlvElement find(Tag tag) {
            return null;
        }

        @Override
        public List<TlvElement> findAll(Tag tag) {
            return Collections.emptyList();
        }

        @Override
        public List<TlvElement> getChildren() {
            return Collections.emptyList();
        }
    }
}
