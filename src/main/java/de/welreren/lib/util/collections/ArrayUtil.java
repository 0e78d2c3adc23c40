/*
 * Linear scans over int arrays: membership, first index (or -1 when absent), and whether every
 * element exceeds a bound.
 */
package de.welreren.lib.util.collections;

public class ArrayUtil {

    public static boolean isIntValueOf(final int value, final int[] range) {
        for (int i = range.length - 1; i >= 0; --i)
            if (range[i] == value)
                return true;
        return false;

    }

    public static int indexOf(final int value, final int[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static boolean greaterThan( final int[] array, final int value ) {
        assert array != null : "array must not be null";
        for (int element : array ) {
            if ( element <= value ) {
                return false;
            }
        }
        return true;
    }
    
    public static boolean nonNegative( final int[] array ) {
        assert array != null : "array must not be null";
        // Every element greater than -1 means each is at least 0; an empty array yields true.
        return greaterThan(array, -1);
    }
}
