/*
 * Callback for a finished palette, with an overload that also passes a view and its position.
 */
package com.evnelia.flash.offline;

import android.support.v7.graphics.Palette;
import android.view.View;

public interface PaletteReadyListener {
    void onPaletteReady(Palette palette);

    void onPaletteReady(Palette palette, View view, int position);
}
