package com.evnelia.flash.offline;

import android.app.WallpaperManager;

/**
 * What the device allows.
 */
public final class DeviceCapabilities {
    private DeviceCapabilities() {
    }

    /**
     * True when the system has no wallpaper or forbids setting it.
     */
    public static boolean isWallpaperRestricted() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }
}
