package unnamed;

/**
 * The name the tag definitions use for StringConverter; STRING_CONVERTER shows the value as it is.
 */
public interface Converter extends StringConverter {
    Converter STRING_CONVERTER = IDENTITY::convert;
}
