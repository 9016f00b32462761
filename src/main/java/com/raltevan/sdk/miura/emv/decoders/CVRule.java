/*
 * Parses one 4-hex-digit cardholder verification rule and renders it as English text. b describes
 * the method and what follows if it fails. a either names the condition with X and Y, or puts in
 * real amounts after the method text. The method is read from the low six bits of the first byte
 * plus bit 0x40, and the second byte is matched whole as the condition.
 */
package com.raltevan.sdk.miura.emv.decoders;

/**
 * One cardholder verification rule (EMV Book 3, Annex C3) from its 4 hex characters: the
 * method byte, then the condition byte.
 */
public class CVRule {
    private final int method;
    private final int condition;

    public CVRule(String hex) {
        // Only the first four characters are read. A shorter string throws
        // StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException; for
        // example, "1E03" gives method 0x1E and condition 0x03.
        this.method = Integer.parseInt(hex.substring(0, 2), 16);
        this.condition = Integer.parseInt(hex.substring(2, 4), 16);
    }

    /** The condition, with X and Y named. */
    public String a() {
        return conditionText("X", "Y");
    }

    /** The whole rule, with the amounts X and Y of the list put in the condition. */
    public String a(int x, int y) {
        // Example: the rule "4206" with x = 1000 renders as "Enciphered PIN verified online, apply
        // succeeding CV Rule if unsuccessful; If transaction is in the application currency and is
        // under 1000".
        return b() + "; " + conditionText(String.valueOf(x), String.valueOf(y));
    }

    /** The method and what happens when it fails. */
    public String b() {
        // Masking with 0x3F keeps the six method bits, and bit 0x40 alone chooses the failure
        // text. The top bit 0x80 affects neither part; for example, 0x5E is Signature with the
        // succeeding-rule text.
        return methodText(method & 0x3F) + ((method & 0x40) != 0
                ? ", apply succeeding CV Rule if unsuccessful"
                : ", fail cardholder verification if unsuccessful");
    }

    private static String methodText(int code) {
        switch (code) {
            case 0x00: return "Fail CVM processing";
            case 0x01: return "Plaintext PIN verification performed by ICC";
            case 0x02: return "Enciphered PIN verified online";
            case 0x03: return "Plaintext PIN verification performed by ICC and signature";
            case 0x04: return "Enciphered PIN verification performed by ICC";
            case 0x05: return "Enciphered PIN verification performed by ICC and signature";
            case 0x1E: return "Signature";
            case 0x1F: return "No CVM required";
            case 0x3F: return "No CVM performed";
            default: return "Unknown";
        }
    }

    /**
     * Conditions 06 and 07 use x, and 08 and 09 use y. Codes above 0x09 render as "Unknown".
     */
    private String conditionText(String x, String y) {
        switch (condition) {
            case 0x00: return "Always";
            case 0x01: return "If unattended cash";
            case 0x02: return "If not unattended cash and not manual cash and not purchase with cashback";
            case 0x03: return "If terminal supports the CVM";
            case 0x04: return "If manual cash";
            case 0x05: return "If purchase with cashback";
            case 0x06: return "If transaction is in the application currency and is under " + x;
            case 0x07: return "If transaction is in the application currency and is over " + x;
            case 0x08: return "If transaction is in the application currency and is under " + y;
            case 0x09: return "If transaction is in the application currency and is over " + y;
            default: return "Unknown";
        }
    }
}
