/*
 * Reports whether a string is null or has length zero.
 */
package com.zalroren.base.util;

public class StringFunctions {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
