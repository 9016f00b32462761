/*
 * Removes every CR and LF, wherever they occur.
 */
package com.finopaytech.finosdk.helpers;

// Stand-in for the outside Fino SDK's helpers: only the member FinoPlugin calls.

public class Utils {
    /** Drops the line breaks Base64 puts into long encodings. */
    public static String replaceNewLine(String text) {
        return text.replace("\r", "").replace("\n", "");
    }
}
