/*
 * Turns dp into whole pixels using the display density, and reads the adaptive-grid switch and the
 * grid's reference width from resources.
 */
package com.evnelia.flash.offline;

import android.content.Context;

/**
 * Screen measures: dp to pixels, and the adaptive grid settings from resources.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which becomes 5px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isAdaptiveGridEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.adaptive_grid_enabled);
    }

    public static int getReferenceWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.grid_reference_width);
    }
}
