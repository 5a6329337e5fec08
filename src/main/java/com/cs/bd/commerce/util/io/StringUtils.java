/*
 * Turns any object, null included, into a string.
 */
package com.cs.bd.commerce.util.io;

public class StringUtils {

    /**
     * null becomes "".
     */
    public static String toString(Object obj) {
        return obj == null ? "" : obj.toString();
    }
}
