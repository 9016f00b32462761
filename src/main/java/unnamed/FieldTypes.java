/*
 * STRING is the only constant: decode always yields an empty list, validate always returns null
 * and the length is Integer.MAX_VALUE, so no value is too long or split into parts.
 */
package unnamed;

import com.raltevan.sdk.miura.emv.decoders.DecodeSession;

import java.util.Collections;
import java.util.List;

/**
 * Field type of plain values: any length, no inner parts.
 */
public enum FieldTypes implements FieldType {
    STRING;

    @Override
    public List<CvmRuleEntry> decode(String hexData, int offset, DecodeSession session) {
        return Collections.emptyList();
    }

    @Override
    public String validate(String hexData) {
        return null;
    }

    @Override
    public int getLength() {
        return Integer.MAX_VALUE;
    }
}
