package com.evnelia.flash.offline;

import android.util.Log;

/**
 * Plain stand-in for an analytics service: no service is contacted, each event is written to the
 * Android log.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void logEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
