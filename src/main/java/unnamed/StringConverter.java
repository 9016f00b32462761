/*
 * Converts one string into another; DEFAULT refers to the same shared object as IDENTITY.
 */
package unnamed;

public interface StringConverter {
	public static StringConverter IDENTITY = new IdentityStringConverter();
	public static StringConverter HEX_DUMPER = new HexStringDumper();
	public static StringConverter HEX_TO_DECIMAL = new HexToDecimalConverter();

	public static StringConverter DEFAULT = IDENTITY;

	public String convert(String input);
}
