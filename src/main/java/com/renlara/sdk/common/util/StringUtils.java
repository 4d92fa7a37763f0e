/*
 * String helpers.
 */
package com.renlara.sdk.common.util;

public class StringUtils {

    /**
     * Uses the default locale; a pattern that doesn't match args throws IllegalFormatException.
     */
    public static String formatString(String format, Object... args) {
        return String.format(format, args);
    }
}
