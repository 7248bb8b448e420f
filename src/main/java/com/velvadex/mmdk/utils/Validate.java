/*
 * Static argument checks that throw IllegalArgumentException with the argument's name in the
 * message; notNullOrEmpty also refuses a zero-length string, though a string of spaces passes.
 */
package com.velvadex.mmdk.utils;

/**
 * Argument checks; a failed check throws IllegalArgumentException naming the argument.
 */
public final class Validate {

    private Validate() {}

    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    public static void notNullOrEmpty(String value, String name) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(name + " must not be null or empty");
        }
    }
}
