/*
 * Static helpers that share one SecureRandom for ids and random strings. The parsers return null
 * instead of throwing on bad input.
 */
package com.velvadex.mmdk.utils;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Random;

/**
 * Small helpers shared by the SDK: empty checks, ids, random strings and lenient number parsing.
 */
public final class Utility {

    private static final Random RANDOM = new SecureRandom();

    private Utility() {}

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    /**
     * Null matches only null; otherwise the strings are compared, ignoring case when ignoreCase is
     * set.
     */
    public static boolean isEqual(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            // With a null side, == is true only when both are null.
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /**
     * A random positive id; 0 stands for "no id" in the SDK, so it is never returned.
     */
    public static long generateId() {
        long id;
        do {
            // Masking with Long.MAX_VALUE clears the sign bit, giving 0..2^63-1; the loop draws
            // again on the rare 0.
            id = RANDOM.nextLong() & Long.MAX_VALUE;
        } while (id == 0);
        return id;
    }

    public static String randomString(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from alphabet. alphabet must not be empty, since
            // nextInt(0) throws. A length of 0 or less gives "".
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    public static Long strToLong(String value) {
        try {
            // Surrounding whitespace is trimmed, so " 42 " gives 42. Text such as "4.2" or a
            // number out of range gives null.
            return value == null ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer strToInteger(String value) {
        try {
            // The same for int: "3000000000" is beyond int range and gives null.
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
