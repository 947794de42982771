package com.evnelia.flash.offline;

/**
 * Stores swatches by int index; implementations decide range and capacity.
 */
public interface SwatchStore {
    android.support.v7.d.b getSwatch(int index);

    void setSwatch(int index, android.support.v7.d.b swatch);
}
