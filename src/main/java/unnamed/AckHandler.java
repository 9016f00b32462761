package unnamed;

import com.raltevan.sdk.miura.emv.decoders.DecodeSession;

import java.util.Collections;
import java.util.List;

/**
 * Handler with no rules: count zero, an immutable empty list, and a null description for any
 * input.
 */
public class AckHandler implements CommandHandler {
    @Override
    public int getRuleCount() {
        return 0;
    }

    @Override
    public List<CvmRuleEntry> parseRules(String hexData, int limit, DecodeSession session) {
        return Collections.emptyList();
    }

    @Override
    public String describe(String hexData) {
        return null;
    }
}
