package com.evnelia.flash.offline;

import android.app.Activity;

/**
 * The gallery's number, taken from the screen's class name: Gallery160257_Content gives 160257.
 */
public final class GalleryIdHelper {
    private GalleryIdHelper() {
    }

    /**
     * Returns -1 when the class name holds no number.
     */
    public static int getGalleryId(Activity activity) {
        String digits = activity.getClass().getSimpleName().replaceAll("^\\D*(\\d*).*$", "$1");
        return digits.isEmpty() ? -1 : Integer.parseInt(digits);
    }
}
