/*
 * Parses the input as base 16 and returns it as a decimal string, e.g. "1f" gives "31".
 */
package unnamed;

public class HexToDecimalConverter implements StringConverter {
    @Override
    public String convert(String hexString) {
        int decimal = Integer.parseInt(hexString, 16);
        return String.valueOf(decimal);
    }
}
