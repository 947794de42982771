/*
 * Contract for getting and setting a Palette by integer index.
 */
package com.evnelia.flash.offline;

import android.support.v7.graphics.Palette;

public interface SwatchStore {
    Palette getSwatch(int index);

    void setSwatch(int index, Palette swatch);
}
