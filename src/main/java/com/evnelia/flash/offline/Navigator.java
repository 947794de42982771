/*
 * Starts a screen by running a StartActivityRunnable at once on the calling thread rather than
 * posting it.
 */
package com.evnelia.flash.offline;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens another screen of the app.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void open(Activity activity, Intent intent) {
        new StartActivityRunnable(activity, intent).run();
    }
}
