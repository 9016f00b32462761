/*
 * Pairs a two-character piece of the value with its index; isReady is always true, unlike
 * LineBreakElement.
 */
package unnamed;

/**
 * Two characters of a value shown by ElementParser, with the position they stand at.
 */
public class TextElement implements ReadyCheck {
    public final String text;
    public final int index;

    public TextElement(String text, int index) {
        this.text = text;
        this.index = index;
    }

    /** A text element always holds its characters. */
    @Override
    public boolean isReady() {
        return true;
    }
}
