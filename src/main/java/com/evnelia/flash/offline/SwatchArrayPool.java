/*
 * ObjectPool of SwatchSparseArray instances, each created with a capacity of ten and emptied
 * before reuse by nulling its filled slots from the top down.
 */
package com.evnelia.flash.offline;

import android.support.v7.widget.RecyclerView;

public final class SwatchArrayPool extends ObjectPool {
    public RecyclerView.AdapterDataObserver observer;
    /**
     * Capacity given to each new array; setSwatch ignores indexes at or past it.
     */
    private int maxSize = 10;

    @Override
    protected final Object createItem() {
        return new SwatchSparseArray(this.maxSize);
    }

    @Override
    protected final void clearItem(Object item) {
        SwatchSparseArray swatchSparseArray = (SwatchSparseArray) item;
        if (swatchSparseArray.swatches != null) {
            // Every non-null slot lies below size, since setSwatch grows size past each non-null
            // write, so walking size down to zero clears all references and leaves the array
            // empty.
            while (swatchSparseArray.size > 0) {
                swatchSparseArray.swatches[swatchSparseArray.size - 1] = null;
                swatchSparseArray.size--;
            }
        }
    }

    @Override
    protected final Object[] newArray(int size) {
        return new SwatchSparseArray[size];
    }
}
