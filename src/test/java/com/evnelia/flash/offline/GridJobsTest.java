/*
 * Drives the seven gallery grids under Robolectric as a user would. The tests cover each grid's
 * title and asset thumbnails, a tap opening the viewer, the long-press menu with its share and
 * wallpaper entries, and the storage-permission flow before a wallpaper is copied and set. Helpers
 * open a screen and drain the main looper, find a thumbnail by adapter position, long-press a
 * photo and return the menu's list, and gather the text logged under the Analytics tag.
 */
package com.evnelia.flash.offline;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The grid screens' jobs, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class GridJobsTest {
    /**
     * The storage permission the wallpaper flow must request before copying.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static void idle() {
        // Runs every task now queued on the main looper, such as posted deliveries and dialog
        // clicks; it does not wait for background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppCompatActivity open(Class<?> screen) {
        @SuppressWarnings("unchecked")
        AppCompatActivity activity = Robolectric.buildActivity((Class<AppCompatActivity>) screen).setup().get();
        idle();
        return activity;
    }

    private static ImageView thumb(Activity activity, int position) {
        // Null when the RecyclerView has no holder laid out for that position; callers read null
        // as not ready yet.
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(R.id.thumbnail);
    }

    /** Long-presses a photo; returns the context menu's entries. */
    private static ListView longPress(Activity activity, int position) {
        // The press goes to the thumbnail's parent view and must report that it was handled.
        assertTrue(((View) thumb(activity, position).getParent()).performLongClick());
        idle();
        // The context menu shows as the latest AlertDialog, whose ListView holds the entries in
        // menu order.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static void choose(ListView menu, int index) {
        // Clicking by position fires the list's item listener as a tap would.
        menu.performItemClick(null, index, index);
        idle();
    }

    private static String analytics() {
        // Analytics logs each event as category / action / label under this tag, so joining the
        // messages lets a test search for one event.
        return ShadowLog.getLogsForTag("Analytics").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    /** Storage permission requested with code 2, and nothing else started. */
    private static void assertAskedForStorage(Activity activity) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Code 2 is also the code the tests later pass back to onRequestPermissionsResult.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        // The permission request shows up as a started activity with this action; once that is
        // taken, the next poll must be null, so nothing else was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachGridOpensWithItsTitleAndShowsItsThumbnailsFromAssets() throws Exception {
        // Seven grids in launcher order; index g + 1 gives the expected title number.
        Class<?>[] screens = {Gallery160257.class, Gallery160258.class, Gallery160261.class, Gallery160262.class,
                Gallery160264.class, Gallery160266.class, Gallery160267.class};
        for (int g = 0; g < screens.length; g++) {
            String id = screens[g].getSimpleName();
            AppCompatActivity activity = open(screens[g]);
            Resources res = activity.getResources();
            // Resource names come from the class name, e.g. Gallery160257_activity_title and
            // Gallery160257_photo_index_files.
            String title = res.getString(res.getIdentifier(id + "_activity_title", "string", activity.getPackageName()));
            assertEquals("Gallery " + (g + 1), title);
            assertEquals(title, activity.getSupportActionBar().getTitle().toString());
            String[] files = res.getStringArray(res.getIdentifier(id + "_photo_index_files", "array", activity.getPackageName()));
            assertEquals(id, files.length, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
            for (int i = 0; i < files.length; i++) {
                // Thumbnails arrive asynchronously, so the loop sleeps 5 ms and drains the looper
                // until the view and its drawable exist, failing once five seconds pass.
                for (long end = System.currentTimeMillis() + 5000; thumb(activity, i) == null || thumb(activity, i).getDrawable() == null; idle()) {
                    assertTrue(id + " #" + i + " not loaded", System.currentTimeMillis() < end);
                    Thread.sleep(5);
                }
                BitmapFactory.Options asset = new BitmapFactory.Options();
                asset.inJustDecodeBounds = true;
                // substring(7) drops "Gallery", so Gallery160257 with file f opens
                // Gallery160257/gallery_828331_685324_160257/f.
                try (InputStream in = activity.getAssets().open(id + "/gallery_828331_685324_" + id.substring(7) + "/" + files[i])) {
                    BitmapFactory.decodeStream(in, null, asset);
                }
                Bitmap shown = ((BitmapDrawable) thumb(activity, i).getDrawable()).getBitmap();
                // The shown bitmap must have the asset's exact width and height, so a thumbnail
                // scaled down from the asset fails.
                assertEquals(id + " #" + i, asset.outWidth + "x" + asset.outHeight, shown.getWidth() + "x" + shown.getHeight());
            }
        }
    }

    @Test
    public void tapOpensTheViewerAtThatPosition() {
        Activity activity = open(Gallery160258.class);
        ((View) thumb(activity, 2).getParent()).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery160258_Content.class.getName(), started.getComponent().getClassName());
        // The viewer gets the tapped position as index_position; the -1 default makes a missing
        // extra fail.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressOffersWallpaperAndShareAndShareStreamsTheFullPhoto() {
        Activity activity = open(Gallery160261.class);
        ListView menu = longPress(activity, 1);
        assertEquals(2, menu.getAdapter().getCount());
        MenuItem wallpaper = (MenuItem) menu.getAdapter().getItem(0), share = (MenuItem) menu.getAdapter().getItem(1);
        // Title, group id and item id in one string: wallpaper is group 1 item 1, share is group 3
        // item 1.
        assertEquals("Set as wallpaper 1 1", wallpaper.getTitle() + " " + wallpaper.getGroupId() + " " + wallpaper.getItemId());
        assertEquals("Share 3 1", share.getTitle() + " " + share.getGroupId() + " " + share.getItemId());
        choose(menu, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content URI of the app's FileAssetProvider whose path is the asset path
        // of the photo at position 1.
        assertEquals(Uri.parse("content://com.evnelia.flash.offline.provider.FileAssetProvider/"
                + "Gallery160261/gallery_828331_685324_160261/photo_2.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anEmptyPhotoEntryIsNotShared() {
        AppCompatActivity activity = open(Gallery160266.class);
        Resources res = activity.getResources();
        // Replaces the activity's resources field so that reading the gallery's photo files gives
        // an empty first entry, while every other lookup is unchanged.
        ReflectionHelpers.setField(activity, "mResources", new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                String[] entries = super.getStringArray(id);
                if (id == R.array.Gallery160266_photo_files) {
                    // Read from resources, an empty entry is not the interned "" literal.
                    entries[0] = new String();
                }
                return entries;
            }
        });
        // Long-press photo 0 and choose Share: with an empty file entry, nothing may be started.
        choose(longPress(activity, 0), 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void setAsWallpaperAsksPermissionThenOffersSetAsAndToastsOnceOnDirectSet() throws Exception {
        // Robolectric's fake MediaStore refuses every "_data" insert; without it, the insert is recorded.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        Activity activity = open(Gallery160262.class);
        String asset = "Gallery160262/gallery_828331_685324_160262/photo_1.jpg";
        // Choosing Set as wallpaper without the permission must only ask for storage.
        choose(longPress(activity, 0), 0);
        assertAskedForStorage(activity);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // Replays the grant result the system would deliver, with the same request code 2.
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // The asset is copied into a fixed subfolder of the public Pictures directory, and its
        // bytes must match the asset's exactly.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "draw superhero steps by steps/wallpaper.jpg");
        try (InputStream in = activity.getAssets().open(asset)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The first recorded MediaStore insert carries the copy's path in the _data column.
        assertEquals(copy.getPath(), shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        // The attach intent points at that inserted row, id 1 under the external images URI.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());
        assertTrue(analytics().contains("Photo / Set picture as / " + asset));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // A wallpaper change after Set picture as must not toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // No app takes the chooser: the photo is set directly, and the change toasts once.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws when no activity resolves an intent, so
        // starting the chooser fails and the screen must set the photo itself.
        choose(longPress(activity, 0), 0);
        assertTrue(analytics().contains("Photo / Set as wallpaper / " + asset));
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // Two change broadcasts after the direct set must give a single toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rationaleOkRequestsThePermissionAndDenialOffersNoChooser() {
        Activity activity = open(Gallery160264.class);
        // With a rationale due, the wallpaper entry shows an explanation dialog first.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        choose(longPress(activity, 2), 0);
        // No request is made until the user accepts that dialog.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting leads to the same request as the direct path.
        assertAskedForStorage(activity);
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // After a denial, no chooser is started and no Set picture as event is logged.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(analytics().contains("Set picture as"));
    }
}
