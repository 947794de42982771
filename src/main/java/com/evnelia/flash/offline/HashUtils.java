package com.evnelia.flash.offline;

import java.util.Arrays;

/**
 * Folds fields into a running hash for hashCode() implementations. Arrays are hashed by content,
 * so equal arrays under Arrays.equals give equal hashes.
 */
public final class HashUtils {
    private HashUtils() {
    }

    public static int hash(int seed, int value) {
        return 31 * seed + value;
    }

    public static int hash(int seed, Object[] values) {
        return 31 * seed + Arrays.hashCode(values);
    }
}
