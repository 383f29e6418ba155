/*
 * Static guards that throw an unchecked exception when a condition fails. checkState throws
 * IllegalStateException and checkArgument throws IllegalArgumentException. Both checkNotNull forms
 * throw NullPointerException, or return the reference unchanged, so a check can sit inside an
 * assignment.
 */
package com.lorvatix.mobile.pdfreader.util;

/**
 * Argument and state checks that throw with the given message.
 */
public final class Preconditions {

    /**
     * The class holds only static methods and is never instantiated.
     */
    private Preconditions() {
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
