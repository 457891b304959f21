package com.quavitor.player.utils;

/**
 * Wraps a value with a null test so it can be checked and used in one expression.
 */
public class NullChecker {

    /**
     * Checks if an object is null.
     *
     * @param object the object to check
     * @return object, or throws a NullPointerException if the object is null
     */
    public static <T> T exceptionOnNull(final T object, final String message)
            throws NullPointerException {
        // Passes NullPointerException as the type, so both overloads share the same null test.
        return NullChecker.exceptionOnNull(object, NullPointerException.class, message);
    }

    /**
     * Checks if an object is null.
     *
     * @param object the object to check
     * @param type the exception to be thrown in case the object is null
     * @param message an error message explaining what was expected but instead null was returned
     * @return object
     */
    public static <T, E extends Exception> T exceptionOnNull(final T object,
                                                             final Class<E> type,
                                                             final String message) throws E {
        // The object is returned only if this call returns normally; the exception type comes from
        // the type argument.
        Assert.assertTrue(object != null, type, message);
        return object;
    }
}
