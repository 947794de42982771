/*
 * Fixed-capacity store of Palette objects addressed by index, with the backing array allocated on
 * the first write. size is one past the highest index ever given a non-null palette, so gaps
 * inside it read as null; only SwatchArrayPool shrinks it. equals, hashCode and toString all read
 * size and the array.
 */
package com.evnelia.flash.offline;

import android.support.v7.graphics.Palette;

import java.util.Arrays;

public final class SwatchSparseArray implements SwatchStore {
    private int capacity;
    int size;
    Palette[] swatches;

    public SwatchSparseArray() {
        this(10);
    }

    public SwatchSparseArray(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public final Palette getSwatch(int index) {
        // Negative indexes, reads at or past size, and reads before any write return null instead
        // of throwing.
        if (index < 0 || index >= this.size || this.swatches == null) {
            return null;
        }
        return this.swatches[index];
    }

    @Override
    public final void setSwatch(int index, Palette swatch) {
        // Writes outside 0 to capacity-1 are dropped. Example: capacity 10 and setSwatch(3, p) on
        // a new array give size 4 with slots 0 to 2 null; setSwatch(3, null) then clears that slot
        // but leaves size at 4.
        if (index >= 0 && index < this.capacity) {
            if (this.swatches == null) {
                this.swatches = new Palette[this.capacity];
            }
            this.swatches[index] = swatch;
            if (swatch != null && index >= this.size) {
                this.size = index + 1;
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!getClass().equals(obj.getClass())) {
            return false;
        }
        SwatchSparseArray swatchSparseArray = (SwatchSparseArray) obj;
        // Arrays.equals treats a null array and an allocated all-null array as unequal, so two
        // empty stores compare equal only if both or neither were written.
        if (!EqualityUtils.isEqual(this.size, swatchSparseArray.size) || !Arrays.equals(this.swatches, swatchSparseArray.swatches)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return HashUtils.hash(HashUtils.hash(23, this.size), this.swatches);
    }

    @Override
    public final String toString() {
        String text = getClass().getName() + "{";
        // The loop runs only when size is above zero, which requires an earlier write, so swatches
        // is never null inside it.
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                text = text + ", ";
            }
            if (this.swatches[i] == null) {
                text = text + i + ":null";
            } else {
                text = text + i + ":" + this.swatches[i].toString();
            }
        }
        return text + "}";
    }
}
