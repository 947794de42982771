package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's wallpaper shadow names this SDK 36 type in its
 * method signatures, and the SDK 35 runtime the tests use lacks it, so WallpaperManager could not
 * load. Nothing calls it.
 */
public final class WallpaperDescription {
}
