/*
 * Turns a null string into an empty one.
 */
package com.lorrivia.xiaozufan.util;

public class StringUtil {

    public static String normalize(String s) {
        // Non-null input is returned as the same instance.
        return s == null ? "" : s;
    }
}
