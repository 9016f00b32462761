package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * One decoded part of a value: its data, the text for it, the [start, end) positions it covers
 * and the parts decoded inside it.
 */
public class CvmRuleEntry {
    public final String data;
    public final String text;
    public final int start;
    public final int end;
    public final List<CvmRuleEntry> children;

    public CvmRuleEntry(String data, String text, int start, int end) {
        this(data, text, start, end, Collections.<CvmRuleEntry>emptyList());
    }

    public CvmRuleEntry(String data, String text, int start, int end, List<CvmRuleEntry> children) {
        this.data = data;
        this.text = text;
        this.start = start;
        this.end = end;
        this.children = children;
    }
}
