package garteto;

/**
 * One BER-TLV field of a swiper reply: tag and value as hex text, and the value's bytes.
 */
public final class TlvItem {
    public final String tag;
    public final String value;
    public final byte[] bytes;

    public TlvItem(String tag, byte[] bytes) {
        this.tag = tag;
        this.bytes = bytes;
        this.value = BlueUtil.toHexString(bytes);
    }
}
