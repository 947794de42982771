package com.evnelia.flash.offline;

import android.view.View;

/**
 * Called with a finished palette, with or without the view and position it belongs to.
 */
public interface PaletteReadyListener {
    void onPaletteReady(android.support.v7.d.b palette);

    void onPaletteReady(android.support.v7.d.b palette, View view, int position);
}
