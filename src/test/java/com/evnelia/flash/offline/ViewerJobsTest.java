/*
 * Drives each gallery viewer activity in VIEWERS through its user-facing jobs under Robolectric
 * with native graphics: opening at an index and swiping, toggling captions across recreation,
 * sharing a photo, setting a photo as wallpaper with the storage permission flow, and serving
 * assets through the file provider. The helpers open a viewer with an index extra, find the page
 * actually scrolled into view, and build a real swipe. They render frames so the pager settles,
 * then wait for the photo before comparing its pixels with a fresh decode of the asset. Each test
 * loops over every viewer, so every check applies to each gallery.
 */
package com.evnelia.flash.offline;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerJobsTest {
    /**
     * Every viewer test loops over these classes, and each name embeds the six-digit id that
     * asset() cuts out.
     */
    private static final Class<?>[] VIEWERS = {Gallery160257_Content.class, Gallery160258_Content.class,
            Gallery160261_Content.class, Gallery160262_Content.class, Gallery160264_Content.class,
            Gallery160266_Content.class, Gallery160267_Content.class};
    /**
     * Prefix of a provider link; an asset path follows it directly, as asset() builds it.
     */
    private static final String LINK = "content://com.evnelia.flash.offline.provider.FileAssetProvider/";
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> open(Class<?> viewer, int index) {
        // The viewer takes its start page from the index_position extra, and setup() brings it up
        // to resume.
        return Robolectric.buildActivity((Class<Activity>) viewer, new Intent().putExtra("index_position", index)).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String asset(Class<?> viewer, int i) {
        // Characters 7 up to 13 of Gallery160257_Content give 160257, which names both the asset
        // folder and its subfolder.
        String id = viewer.getSimpleName().substring(7, 13);
        // Page indexes start at 0 and file numbers at 1, so i = 1 maps to photo_2.jpg.
        return "Gallery" + id + "/gallery_828331_685324_" + id + "/photo_" + (i + 1) + ".jpg";
    }

    private static byte[] bytes(InputStream in) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream s = in) {
            return s.readAllBytes();
        }
    }

    private Bitmap decoded(String asset) throws Exception {
        return BitmapFactory.decodeStream(app.getAssets().open(asset));
    }

    private static boolean logged(String event) {
        // Analytics events are found through the log tag they are written under, matched on the
        // whole message.
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals(event));
    }

    /** The page scrolled into view. */
    private static View shown(Activity a) {
        ViewPager pager = a.findViewById(R.id.pager);
        for (int c = 0; c < pager.getChildCount(); c++) {
            // Offscreen pages stay as pager children, so the page shown is the one whose left edge
            // equals the scroll offset.
            if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(c);
            }
        }
        throw new AssertionError("no page in view");
    }

    /** A finger drag from right to left, then frames until the pager settles. */
    private static void swipe(Activity a) {
        View pager = a.findViewById(R.id.pager);
        // The drag starts at 90% of the width, halfway down.
        float x = pager.getWidth() * 0.9f, y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            // Ten moves, 10ms apart, each go another 8% of x to the left. The tenth reaches x -
            // 0.8x = 0.2x, where the UP lands at t+110.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x - k * x * 0.08f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x * 0.2f, y, 0));
        View decor = a.getWindow().getDecorView();
        // The pager scrolls forward while it is drawn, so drawing the decor into an offscreen
        // bitmap each frame drives the settle.
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16ms give 960ms of animation time.
        for (int f = 0; f < 60; f++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(frame);
        }
    }

    private void assertShows(Class<?> viewer, Activity a, int i) throws Exception {
        // The current item and the page at the scroll position must both match i.
        assertEquals(i, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        View page = shown(a);
        assertEquals("Photo " + (i + 1), ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals("Caption of photo " + (i + 1), ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        ImageView photo = page.findViewById(R.id.photo);
        // The photo may arrive only later through the main looper. This polls for up to 5 seconds,
        // sleeping and idling, and leaves the loop as soon as a drawable is set.
        for (long end = System.currentTimeMillis() + 5000; photo.getDrawable() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            idle();
        }
        // sameAs compares size, config and every pixel against a fresh decode of the asset.
        assertTrue(decoded(asset(viewer, i)).sameAs(((BitmapDrawable) photo.getDrawable()).getBitmap()));
    }

    /** Long-presses the photo in view and picks this context menu entry. */
    private static void longPressAndPick(Activity a, String title) {
        // performLongClick returns true only when a listener handled it, so this fails if the
        // photo has no long-press handler.
        assertTrue(shown(a).findViewById(R.id.photo).performLongClick());
        idle();
        // The context menu must be the latest AlertDialog, and its entries are matched by their
        // text.
        var menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        var items = menu.getAdapter();
        for (int k = 0; k < items.getCount(); k++) {
            if (title.equals(items.getItem(k).toString())) {
                menu.clickOnItem(k);
                idle();
                return;
            }
        }
        throw new AssertionError("no context menu entry " + title);
    }

    private static void assertPanels(Activity a, int visibility) {
        ViewPager pager = a.findViewById(R.id.pager);
        for (int c = 0; c < pager.getChildCount(); c++) {
            // Every page the pager holds is checked, including offscreen ones, so the toggle has
            // to reach pages not in view.
            assertEquals(visibility, pager.getChildAt(c).findViewById(R.id.caption_panel).getVisibility());
        }
    }

    @Test
    public void viewerOpensAtTheIndexAndSwipesToTheNextPhoto() throws Exception {
        for (Class<?> viewer : VIEWERS) {
            // Opening at index 1 shows the second photo, and one swipe must bring the third.
            Activity a = open(viewer, 1).get();
            assertShows(viewer, a, 1);
            swipe(a);
            assertShows(viewer, a, 2);
        }
    }

    @Test
    public void captionsItemHidesAndShowsCaptionsAndSurvivesRecreation() {
        for (Class<?> viewer : VIEWERS) {
            ActivityController<Activity> screen = open(viewer, 0);
            Activity a = screen.get();
            assertPanels(a, View.VISIBLE);
            // The click counts only if the activity handled the captions item.
            assertTrue(shadowOf(a).clickMenuItem(R.id.captions));
            assertPanels(a, View.GONE);
            // recreate() gives a new activity instance, and a now refers to it; the hidden state
            // has to outlive the old instance.
            a = screen.recreate().get();
            idle();
            // Two swipes from index 0 reach index 2, a page built after recreation, which must
            // still start with its panel hidden.
            swipe(a);
            swipe(a);
            assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
            assertPanels(a, View.GONE);
            assertTrue(shadowOf(a).clickMenuItem(R.id.captions));
            assertPanels(a, View.VISIBLE);
        }
    }

    @Test
    public void shareFromMenuAndLongPressOffersThePhotoLink() {
        for (Class<?> viewer : VIEWERS) {
            Activity a = open(viewer, 1).get();
            assertTrue(shadowOf(a).clickMenuItem(R.id.share));
            // The menu item and the long-press entry must each start a chooser for the same photo.
            assertSharesPhoto2(shadowOf(a).getNextStartedActivity(), viewer);
            longPressAndPick(a, "Share");
            assertSharesPhoto2(shadowOf(a).getNextStartedActivity(), viewer);
        }
    }

    private static void assertSharesPhoto2(Intent chooser, Class<?> viewer) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the provider link to photo_2, the photo at index 1.
        assertEquals(Uri.parse(LINK + asset(viewer, 1)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsWallpaperAsksForStorageThenOffersTheCopyAndToastsOnceWhenSetDirectly() throws Exception {
        // Robolectric's fake MediaStore refuses every "_data" insert, on any SDK or target; the MediaStore
        // of the app's target (28) takes it. Without the fake, the insert is recorded.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // The public Pictures subfolder that the copy's parent must equal.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "draw superhero steps by steps");
        var packages = shadowOf(app.getPackageManager());
        for (Class<?> viewer : VIEWERS) {
            // Permission, rationale, activity-check and toast state carry over between loop
            // passes. So each viewer starts denied, with no rationale shown and no toasts.
            shadowOf(app).denyPermissions(WRITE);
            packages.setShouldShowRequestPermissionRationale(WRITE, false);
            // With activity checks off, startActivity succeeds with no app to take the intent, so
            // the chooser start is recorded.
            shadowOf(app).checkActivities(false);
            ShadowToast.reset();
            Activity a = open(viewer, 1).get();
            String path = asset(viewer, 1);

            assertTrue(shadowOf(a).clickMenuItem(R.id.set_as_wallpaper));
            // With no rationale to show, the first attempt goes straight to the permission
            // request.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
            // Turning the rationale on makes the second attempt, from the long press, show an
            // explanation dialog first.
            packages.setShouldShowRequestPermissionRationale(WRITE, true);
            longPressAndPick(a, "Set as wallpaper");
            var why = ShadowDialog.getLatestDialog();
            assertEquals(a.getString(R.string.file_save_permission_request),
                    ((TextView) why.findViewById(android.R.id.message)).getText().toString());
            // button1 is the dialog's positive button, and pressing it must make the actual
            // permission request.
            why.findViewById(android.R.id.button1).performClick();
            var request = shadowOf(a).getLastRequestedPermission();
            assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);

            shadowOf(app).grantPermissions(WRITE);
            // The grant result is delivered by hand, using the request code and permissions the
            // activity recorded.
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Set picture as", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            var rows = shadowOf(a.getContentResolver()).getInsertStatements();
            // The attach intent points at a row under the external images URI, not at the provider
            // link.
            assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
            // The latest insert carries the copy's file path in its DATA column.
            File copy = new File(rows.get(rows.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
            assertEquals(folder, copy.getParentFile());
            // The name is wallpaper, optional digits, then .jpg.
            assertTrue(copy.getName().matches("wallpaper\\d*\\.jpg"));
            // The copy must hold the asset's exact bytes, not a re-encoded image.
            assertArrayEquals(bytes(app.getAssets().open(path)), bytes(new FileInputStream(copy)));
            assertTrue(logged("Photo / Set picture as / " + path));
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            idle();
            // A wallpaper change after the chooser route must not toast.
            assertEquals(0, ShadowToast.shownToastCount());

            // No app takes the chooser: the asset is set directly, and the change toasts once.
            shadowOf(app).checkActivities(true);
            // No permission dialog comes this time, because the grant from earlier is still in
            // place.
            assertTrue(shadowOf(a).clickMenuItem(R.id.set_as_wallpaper));
            rows = shadowOf(a.getContentResolver()).getInsertStatements();
            // The latest insert must not carry the earlier copy's path.
            assertNotEquals(copy.getPath(), rows.get(rows.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
            assertTrue(logged("Photo / Set as wallpaper / " + path));
            // The system wallpaper must hold exactly the decoded asset.
            assertTrue(decoded(path).sameAs(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)));
            assertEquals(0, ShadowToast.shownToastCount());
            // Two change broadcasts must give one toast between them, so repeats after the first
            // stay silent.
            for (int k = 0; k < 2; k++) {
                app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                idle();
            }
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void providerServesAssetsAndRefusesMissingOnes() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // The first viewer's first photo, photo_1.jpg in the 160257 folders.
        String path = asset(VIEWERS[0], 0);
        Uri link = Uri.parse(LINK + path);
        byte[] expected = bytes(app.getAssets().open(path));
        // Reading through the resolver must return the asset's exact bytes.
        assertArrayEquals(expected, bytes(resolver.openInputStream(link)));
        // The query cursor must report the display name, byte size and MIME type for the link, and
        // is closed by try-with-resources.
        try (Cursor c = resolver.query(link, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("photo_1.jpg", c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertEquals(expected.length, c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
            assertEquals("image/jpeg", c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        }
        Uri missing = Uri.parse(LINK + "Gallery160257/no_such_photo.jpg");
        // A path with no asset behind it must fail to open.
        FileNotFoundException e = assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(missing));
        // The exact message is checked, so the provider's error text is part of what this test
        // holds fixed.
        assertEquals("Unable to open file " + missing, e.getMessage());
    }
}
