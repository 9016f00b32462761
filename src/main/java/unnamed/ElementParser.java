/*
 * Splits source into elements: each space becomes a "<br>" line break, and each other
 * two-character chunk becomes a TextElement numbered from startIndex upward.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ElementParser {
    public List<ReadyCheck> parse(String source, int startIndex) {
        List<ReadyCheck> elements = new ArrayList<>();
        int current = 0;

        while (current < source.length()) {
            if (source.charAt(current) == ' ') {
                elements.add(new LineBreakElement("<br>"));
                current++;
            } else {
                // Non-space text must come in pairs, since a lone final character makes substring
                // throw; "ab cd" gives Text("ab", n), break, Text("cd", n+1).
                String chunk = source.substring(current, current + 2);
                elements.add(new TextElement(chunk, startIndex));
                startIndex++;
                current += 2;
            }
        }
        return elements;
    }
}
