/*
 * Holds one mutable static switch, enabled, which starts true.
 */
package garteto;

public final class Config {
    public static boolean enabled = true;
}
