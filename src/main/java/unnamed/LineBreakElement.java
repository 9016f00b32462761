/*
 * Keeps the markup string as given; isReady is always false, which sets it apart from TextElement,
 * whose isReady is always true.
 */
package unnamed;

/**
 * A line break in a value shown by ElementParser, held as its markup.
 */
public class LineBreakElement implements ReadyCheck {
    public final String markup;

    public LineBreakElement(String markup) {
        this.markup = markup;
    }

    /** A line break holds no characters of the value. */
    @Override
    public boolean isReady() {
        return false;
    }
}
