/*
 * Emptiness checks that treat null like ""; a string of spaces counts as not empty.
 */
package ru.pelraro.mrgservice.utils;

public final class MRGSStringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
