/*
 * Replaces each ASCII digit in a string with the matching Persian digit and copies every other
 * character unchanged.
 */
package com.bellevan.classes;

public class PersianDigitConverter {

    public static String PersianNumber(String text) {
        StringBuilder persian = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9') {
                // Persian digits run in order from '۰' (U+06F0), so adding the digit's offset maps
                // '7' to U+06F7, '۷'.
                persian.append((char) ('۰' + c - '0'));
            } else {
                persian.append(c);
            }
        }
        return persian.toString();
    }
}
