/*
 * Checks phone numbers and password lengths, and measures or shortens strings for display.
 */
package com.brivavik.cloudoor.util;

public class InputValidator {

    public static boolean isValidPhone(String phone) {
        // matches needs the whole string to fit, so it must be exactly 11 digits starting with 1:
        // "13800000000" passes, but "+8613800000000" fails.
        return phone.matches("1[0-9]{10}");
    }

    public static boolean isValidPassword(String password) {
        // Accepts 6 to 20 chars inclusive, with null rejected before length is read.
        return password != null && password.length() >= 6 && password.length() <= 20;
    }

    public static int getDisplayLength(String string) {
        // Each char outside 0x00 to 0xFF becomes one "*", so "ab中" counts 3.
        String processed = string.replaceAll("[^\\x00-\\xff]", "*");
        return processed.length();
    }

    public static String abbreviateDefault(String string) {
        return abbreviate(string, 40);
    }

    /**
     * Cuts the string to minLength characters and appends an ellipsis;
     * returns an empty string when minLength is 0 or less.
     */
    public static String abbreviate(String string, int minLength) {
        String abbreviated;
        if (minLength <= 0) {
            abbreviated = "";
        } else if (string.length() > minLength) {
            // With abbreviateDefault, a 45-char string keeps its first 40 chars plus "…", 41 in
            // all.
            abbreviated = string.substring(0, minLength) + "\u2026";
        } else {
            abbreviated = string;
        }
        return abbreviated;
    }

}
