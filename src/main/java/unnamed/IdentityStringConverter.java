/*
 * Returns each string unchanged, including null, as a pass-through StringConverter.
 */
package unnamed;

public class IdentityStringConverter implements StringConverter {
    @Override
    public String convert(String str) {
        return str;
    }
}
