/*
 * Throws an exception of a class the caller picks when a condition is false, with
 * IllegalStateException as the default.
 */
package com.quavitor.player.utils;

public class Assert {
    public static void assertTrue(boolean value, String message) throws IllegalStateException {
        assertTrue(value, IllegalStateException.class, message);
    }

    public static <E extends Exception> void assertTrue(boolean value, Class<E> classToCreate, String message) throws E {
        if (value) {
            return;
        }

        E e;
        try {
            // Reflection needs a public constructor that takes one String. If the class lacks one
            // or construction fails, a RuntimeException wrapping the cause is thrown instead.
            e = classToCreate.getConstructor(String.class).newInstance(message);
        } catch (Exception e1) {
            throw new RuntimeException("Can't create exception with message: " + message + " to throw when value is null", e1);
        }

        throw e;
    }
}
