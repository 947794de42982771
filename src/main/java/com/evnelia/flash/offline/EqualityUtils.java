package com.evnelia.flash.offline;

/**
 * Field comparison for equals() implementations.
 */
public final class EqualityUtils {
    private EqualityUtils() {
    }

    public static boolean isEqual(int a, int b) {
        return a == b;
    }
}
