package com.quavitor.player.utils;

public class ArraysUtils {
    /**
     * @return Index of found element or -1 if not found
     */
    public static <T> int indexOf(T[] array, T valueToFind) {
        for (int i = 0, size = array.length; i < size; ++i) {
            final T e = array[i];
            // The identity check lets a null valueToFind match a null element, and equals is
            // called only on non-null elements.
            if (e == valueToFind || (e != null && e.equals(valueToFind))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return Index of element that is strictly equal to valueToFind
     * @throws IllegalArgumentException if no strictly equal value
     */
    public static int strictIndexOff(int valueToFind, int[] array) {
        // If the value occurs more than once, the first index is returned.
        for (int i = 0, size = array.length; i < size; ++i) {
            final int e = array[i];
            if (e == valueToFind) {
                return i;
            }
        }
        throw new IllegalArgumentException("array doesn't contain value");
    }
}
