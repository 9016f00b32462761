/*
 * Converts the hex text to bytes and wraps them as a Tag, so FieldKey.of("9F02") equals any Tag
 * whose bytes are 9F 02.
 */
package unnamed;

import com.raltevan.sdk.miura.emv.tlv.ISOUtil;

/**
 * The name the tag definitions use for Tag, made from the tag's hex text.
 */
public class FieldKey extends Tag {
    public FieldKey(byte[] bytes) {
        super(bytes);
    }

    public static FieldKey of(String hexTag) {
        return new FieldKey(ISOUtil.hex2byte(hexTag));
    }
}
