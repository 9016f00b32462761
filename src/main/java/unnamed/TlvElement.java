package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
}
