/*
 * Implements CommandHandler as a no-op: getLength() reports zero, decode() returns an empty
 * immutable list for any input, and validate() returns null for any input.
 */
package unnamed;

import com.raltevan.sdk.miura.emv.decoders.DecodeSession;

import java.util.Collections;
import java.util.List;

public class AckHandler implements CommandHandler {
    @Override
    public int getLength() {
        return 0;
    }

    @Override
    public List<CvmRuleEntry> decode(String hexData, int limit, DecodeSession session) {
        return Collections.emptyList();
    }

    @Override
    public String validate(String hexData) {
        return null;
    }
}
