package com.evnelia.flash.offline;

/**
 * Keeps up to ten released items for reuse. acquire() hands out a pooled item, or a new one when
 * the pool is empty; release() clears an item and takes it back unless the pool is full.
 */
public abstract class ObjectPool {
    private static final int POOL_SIZE = 10;
    private Object[] items;
    private int count;

    protected abstract Object createItem();

    protected abstract void clearItem(Object item);

    protected abstract Object[] newArray(int size);

    public final Object acquire() {
        if (this.count == 0) {
            return createItem();
        }
        this.count--;
        Object item = this.items[this.count];
        this.items[this.count] = null;
        return item;
    }

    public final void release(Object item) {
        clearItem(item);
        if (this.items == null) {
            this.items = newArray(POOL_SIZE);
        }
        if (this.count < this.items.length) {
            this.items[this.count] = item;
            this.count++;
        }
    }
}
