package com.evnelia.flash.offline;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Which ways of setting a wallpaper the system offers.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /**
     * True when some app takes "set picture as" for images.
     */
    public static boolean supportsSetAs() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return !packageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * True when the system wallpaper picker can be opened.
     */
    public static boolean hasFallback() {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(packageManager()) != null;
    }

    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static PackageManager packageManager() {
        return AndromoApplication.getInstance().getPackageManager();
    }
}
