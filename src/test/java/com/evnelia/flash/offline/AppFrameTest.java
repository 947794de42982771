/*
 * Runs the shared screen frame under Robolectric: the launcher's rows and tap, Up from a grid and
 * its viewer, the ad area after the delayed reload, and the wallpaper checks as the fake package
 * manager and wallpaper manager change. Each test builds its activities through setup, so onCreate
 * and the first layout have run before any assertion.
 */
package com.evnelia.flash.offline;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {
    /**
     * Expected launcher labels, in row order.
     */
    private static final String[] TITLES = {"Gallery 1", "Gallery 2", "Gallery 3", "Gallery 4", "Gallery 5", "Gallery 6", "Gallery 7"};

    @Test
    public void launcherListsTheGalleriesAndOpensTheOneTapped() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = launcher.findViewById(android.R.id.list);
        assertEquals(TITLES.length, list.getAdapter().getCount());
        for (int i = 0; i < TITLES.length; i++) {
            assertEquals(TITLES[i], list.getAdapter().getItem(i).toString());
        }
        // Tapping row 3, the fourth label, must start Gallery160262.
        list.performItemClick(null, 3, 3);
        assertEquals(Gallery160262.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upFromGalleryAndViewerReturnsToLauncher() {
        // Both the grid and its viewer must name the launcher as their Up parent: home starts it
        // and the screen finishes.
        for (Class<? extends Activity> screen : new Class[]{Gallery160258.class, Gallery160258_Content.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void adAreaStaysHiddenAfterTheDelayedReload() {
        Activity activity = Robolectric.buildActivity(Gallery160261.class).setup().get();
        View adArea = activity.findViewById(R.id.contentAdLayout);
        assertEquals(View.GONE, adArea.getVisibility());
        // Forced visible, so the later check passes only if the area is hidden again after start.
        adArea.setVisibility(View.VISIBLE);
        // Five seconds passes the frame's three-second delayed ad load, so its runnable has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, adArea.getVisibility());
    }

    @Test
    public void wallpaperChecksFollowWhatTheSystemOffers() {
        // At first no app resolves either intent, while the fake wallpaper manager supports and
        // allows setting, so nothing counts as restricted.
        assertFalse(WallpaperSupport.supportsSetAs());
        assertFalse(WallpaperSupport.hasFallback());
        assertFalse(DeviceCapabilities.isWallpaperRestricted());
        register(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
        register(new Intent(Intent.ACTION_SET_WALLPAPER));
        assertTrue(WallpaperSupport.supportsSetAs());
        assertTrue(WallpaperSupport.hasFallback());
        // Forbidding setting alone must be enough to report restriction.
        shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).setIsSetWallpaperAllowed(false);
        assertTrue(DeviceCapabilities.isWallpaperRestricted());
    }

    /**
     * Adds a made-up activity for the intent to the fake package manager, which both query methods
     * then find.
     */
    private static void register(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.wallpaper";
        info.activityInfo.name = "com.example.wallpaper.Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
