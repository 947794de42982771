/*
 * Shows a grid of bundled asset photos and lets the user open one, share it, or set it as
 * wallpaper from a long-press menu. onCreate sizes the thumbnails from the display and gives a
 * PhotoAdapter to the RecyclerView. Taps come back through PhotoClickListener to onItemClick, and
 * menu choices reach onContextItemSelected with the group id naming the action and the item id
 * holding the adapter position. Wallpaper requests pass a storage-permission check that saves the
 * position in pendingPosition, so onRequestPermissionsResult can resume applyPhotoAction. The
 * wallpaperPending flag ties a direct wallpaper set to WallpaperReceiver, which shows a toast when
 * the system reports a wallpaper change.
 */
package com.evnelia.flash.offline;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery160261 extends AndromoActivity implements PhotoClickListener {

    /**
     * -1 means "not fetched yet"; onCreate replaces it with the value from GalleryIdHelper.
     */
    int galleryId = -1;
    private int selectedIndex = -1;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * Set just before the asset is streamed into WallpaperManager and cleared on an IOException or
     * by WallpaperReceiver, which toasts once for the next wallpaper-changed broadcast while this
     * is true.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both are computed once in onCreate from the display size; thumbnailSize is passed to the
     * adapter and becomes the side of every square thumbnail.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects a GridLayoutManager plus padding decoration; 0 or any other value gives a
     * single-column LinearLayoutManager without padding.
     */
    private int layoutMode = 1;

    /**
     * Evaluated once when the class loads; it gates the wallpaper menu entry, the group 1 menu
     * handler and applyPhotoAction itself.
     */
    private static final boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * A constant true, so the share entry is added to every context menu and the share branch of
     * onContextItemSelected runs whenever group 3 is chosen.
     */
    private static final boolean shareEnabled = true;

    // Exports photo to SD card and returns Uri; optionally prepares it for setting as wallpaper.
    private Uri exportPhoto(int index, boolean asWallpaper) {
        // getPhotoPath yields "" for an empty resource entry, and that result ends the export with
        // a null Uri.
        String path = getPhotoPath(index);
        if (path == "") {
            return null;
        }

        Uri sourceUri = Uri.parse(path);
        if (sourceUri == null) {
            return null;
        }

        // For an asset path ending in "cat.png", the last segment is "cat.png" and the suffix
        // taken from the last dot is ".png".
        String filenameWithSuffix = sourceUri.getLastPathSegment();
        String suffix = filenameWithSuffix.substring(filenameWithSuffix.lastIndexOf("."));
        String filename = filenameWithSuffix;

        // In wallpaper mode the base name becomes "wallpaper" and keeps the photo's own extension,
        // so repeated exports become wallpaper.png, wallpaper1.png and so on via uniqueFileName.
        if (asWallpaper) {
            filename = "wallpaper";
            if (filenameWithSuffix != null && !"".equals(filenameWithSuffix)) {
                suffix = filenameWithSuffix.substring(filenameWithSuffix.lastIndexOf("."));
            } else {
                suffix = ".jpg";
            }
        } else {
            if (filenameWithSuffix == null || "".equals(filenameWithSuffix)) {
                filename = "image";
                suffix = ".jpg";
            }
        }

        File dir = null;
        // From API 8 the public Pictures directory comes from getExternalStoragePublicDirectory;
        // older devices build the same Pictures/<folder> path by hand under the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), File.separator + "draw superhero steps by steps");
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + File.separator +
                    "Pictures" + File.separator + "draw superhero steps by steps");
        }
        // mkdirs creates any missing parent folders as well; its boolean result is not checked
        // here.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Ensure unique filename so we don't overwrite previous versions.
        String dirName = dir.getAbsolutePath();
        String exportPath = (dirName != null ? uniqueFileName(dirName, filename, suffix) : null);
        Uri exportUri = (exportPath != null) ? Uri.parse(exportPath) : null;
        File destFile = (exportUri != null ? new File(exportUri.getPath()) : null);

        // Copy from asset to destFile.
        if (destFile != null) {
            // The asset is read through a file descriptor; AssetManager.openFd throws
            // FileNotFoundException, an IOException, for assets stored compressed, and that is
            // handled by the catch below.
            try {
                AssetFileDescriptor fd = getResources().getAssets().openFd(path);
                copyAssetToFile(fd, destFile);

                // The media-scanner broadcast makes the newly written file visible to MediaStore
                // and gallery apps.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri);
                sendBroadcast(intent);
            } catch (IOException e) {
                // A failed copy removes the partial file and shows the wallpaper-failure toast,
                // since the caller in this activity uses the export for wallpaper.
                e.printStackTrace();
                destFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG).show();
            }
        }
        return exportUri;
    }

    // Returns unique file Uri, with filename based on desired name, but adjusted to avoid conflicts.
    private static String uniqueFileName(String dir, String proposedFilename, String suffix) {
        // Probes the filesystem until a free name turns up; if "wallpaper.jpg" and
        // "wallpaper1.jpg" exist, the loop stops at count 2 and returns ".../wallpaper2.jpg".
        String filename = proposedFilename + suffix;
        File file = new File(dir, filename);
        int count = 0;
        while (file.exists()) {
            filename = proposedFilename + ++count + suffix;
            file = new File(dir, filename);
        }
        return "file://" + dir + File.separator + filename;
    }

    // Copies content from asset file descriptor to writeable File.
    private static void copyAssetToFile(AssetFileDescriptor fd, File destFile) throws IOException {
        // The descriptor's input stream covers only this asset's byte range, and both streams are
        // buffered around an 8 KB copy loop that runs until read returns -1.
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(fd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] buffer = new byte[8192];
            int length = 0;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the output stream flushes its buffer, so an exception while closing means
            // the file may be incomplete and is rethrown to exportPhoto.
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Looks up the full-size photo list on every call and prefixes the gallery asset folder;
     * adapter positions, counted over photo_index_files, index this photo_files array, so the two
     * arrays must match in order and length.
     */
    private String getPhotoPath(int index) {
        String[] allPhotos = getResources().getStringArray(R.array.Gallery160261_photo_files);
        return !"".equals(allPhotos[index]) ? "Gallery160261/gallery_828331_685324_160261/" + allPhotos[index] : "";
    }

    /**
     * Position remembered by handleWritePermission so applyPhotoAction can run for the right photo
     * after the permission dialog returns.
     */
    private int pendingPosition;

    //* Attempts to set photo (from position index) as wallpaper.
    private void applyPhotoAction(int index) {
        // Return immediately if wallpaper functionality is disabled in any way.
        if (!wallpaperEnabled) {
            // Ends at once when wallpaper features are off, so neither the direct set nor the
            // chooser path runs.
            return;
        }

        // On older devices, set the wallpaper directly unless the chooser is required.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAs()) {
            // Below Gingerbread, when WallpaperSupport reports no "set as" support, the asset
            // stream goes straight into WallpaperManager instead of through a chooser.
            String path = getPhotoPath(index);
            if (path != "") {
                try {
                    // Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast that the
                    // call triggers is reported as success by WallpaperReceiver.
                    wallpaperPending = true;
                    InputStream istream = getResources().getAssets().open(path);
                    try {
                        WallpaperManager.getInstance(this).setStream(istream);
                    } finally {
                        istream.close();
                    }
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Photo", "Set as wallpaper", path);
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

        // If wallpaper functionality is disabled, return here.
        if (!wallpaperEnabled) {
            return;
        }

        // Otherwise, use system target selection dialog.
        String path = getPhotoPath(index);
        if (path == "") {
            return;
        }
        // wallpaperEnabled is true at this point, so the export is written under the "wallpaper"
        // base name.
        Uri exportUri = exportPhoto(index, wallpaperEnabled);

        // Create MediaStore ContentProvider entry and get Uri.
        File file = new File(exportUri.getPath());
        // MediaStore rows are matched on their DATA column, which holds absolute paths, so the
        // exported file's absolute path is used as the key.
        String absolutePath = file.getAbsolutePath();

        Uri collectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(collectionUri, new String[]{BaseColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{absolutePath}, null);
        Uri imageUri = null;

        // Reuses an existing row so repeat exports of the same path do not add duplicates; a row
        // with id 42 gives the collection Uri with "/42" appended.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            imageUri = Uri.withAppendedPath(collectionUri, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absolutePath);
            imageUri = contentResolver.insert(collectionUri, values);
        }
        if (cursor != null) cursor.close();

        // Launch intent.
        if (imageUri != null) {
            // ACTION_ATTACH_DATA with an image type lets the user pick any app that accepts a
            // picture, such as a wallpaper or contact-photo setter; the grant flags give that app
            // access to the content Uri.
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooserIntent = Intent.createChooser(intent,
                    getString(R.string.set_as_chooser_title));
            // The chooser starts in a new task, so the picking app runs apart from this activity's
            // back stack.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();
            Analytics.logEvent("Photo", "Set picture as", path);
            try {

                startActivity(chooserIntent);
                return;
            } catch (ActivityNotFoundException e) {
                // When no app handles the chooser, a WallpaperSupport fallback is shown if one
                // exists; otherwise the asset is streamed into WallpaperManager as on older
                // devices.
                if (WallpaperSupport.hasFallback()) {
                    WallpaperSupport.showFallback(this);
                    return;
                }
                try {
                    if (path != "") {
                        try {
                            wallpaperPending = true;
                            InputStream istream = getResources().getAssets().open(path);
                            try {
                                WallpaperManager.getInstance(this).setStream(istream);
                            } finally {
                                istream.close();
                            }
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Photo", "Set as wallpaper", path);
                        } catch (IOException ex) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (NullPointerException ex) {
                    // Ignored.
                }
                return;
            }
        }
    }

    /**
     * Binds one thumbnail per entry of photo_index_files, loading each image by asset path through
     * ImageLoader and sizing every cell to the thumbnail size it was built with.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private ImageLoader imageLoader;
        private PhotoClickListener clickListener;

        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        /**
         * The thumbnail list is a separate resource from the photo_files array that getPhotoPath
         * uses for full images.
         */
        int photoListRes = R.array.Gallery160261_photo_index_files;

        public PhotoAdapter(Context context, int size, PhotoClickListener clickListener) {
            super();
            this.imageLoader = null;
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoListRes);
            this.thumbnailSize = size;
            this.clickListener = clickListener;
        }

        /**
         * Holder that makes itself the click and context-menu listener of its item view and sizes
         * that item's ImageView as a square; it forwards taps and builds the menu using its
         * current adapter position.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener = null;

            public ThumbnailHolder(View itemRootView, int thumbnailSize, PhotoClickListener clickListener) {
                super(itemRootView);

                this.clickListener = clickListener;
                itemRootView.setOnClickListener(this);
                // shareEnabled is true, so the context-menu listener is registered for every item.
                if (wallpaperEnabled || shareEnabled) {
                    itemRootView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = itemRootView.findViewById(R.id.thumbnail);

                if (this.thumbnail != null) {
                    // Width and height both equal thumbnailSize, giving square cells that fill the
                    // grid row exactly when spanCount cells sit side by side.
                    this.thumbnail.setLayoutParams(new android.widget.LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is
                    // not bound to a current position; the value is passed to the listener as it
                    // is.
                    int position = this.getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id and the group id names the action (1
                // wallpaper, 3 share); onContextItemSelected decodes both.
                int position = this.getAdapterPosition();

                // Create menu titles.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0,
                            R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final int getItemCount() {
            // The item count comes from the index list alone.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder == null || thumbnailHolder.thumbnail == null) {
                return;
            }

            // Built with the same asset folder prefix that getPhotoPath uses for full-size photos.
            String path = "Gallery160261/gallery_828331_685324_160261/" + photoFiles[position];
            ImageLoadCallback callback = new ImageLoadCallback(thumbnailHolder.thumbnail, path);
            // The view is tagged with the path first; when loadDrawable returns a drawable
            // straight away it is shown at once and the tag cleared, otherwise the callback
            // holding this view and path deals with the later result.
            thumbnailHolder.thumbnail.setTag(path);

            BitmapDrawable drawable = imageLoader.loadDrawable(path, callback);
            if (drawable != null) {
                thumbnailHolder.thumbnail.setImageDrawable(drawable);
                thumbnailHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.index_grid_entry, parent, false);

            // Each holder receives the adapter's thumbnail size and click listener, which here is
            // the activity.
            return new ThumbnailHolder(v, thumbnailSize, this.clickListener);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery160261_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    //**************************************************************************
    // onCreate Lifecycle Method
    //**************************************************************************


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register receiver to monitor wallpaper changes (if possible).
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime; the two calls must stay paired.
        registerReceiver(wallpaperReceiver, filter);

        // The gallery id is fetched only while the field still holds the -1 "unset" value.
        if (galleryId == -1) {
            galleryId = GalleryIdHelper.getGalleryId(this);
        }

        setToolbarTitle(R.string.Gallery160261_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            // Use a grid where thumbnails fill the screen width.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Choose target thumbnail size based on the minimum of 1/3 of the screen width or height;
            // we use this to determine span count.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // For a 1000x1600 display: min(333, 533) is 333, 1000/333 truncates to 3, 3 is below
            // 3.003 so spanCount rounds up to 4, and the size is recomputed as 1000/4 = 250; on
            // 1080x1920 the span stays 3 and the size stays 360.
            spanCount = display.getWidth() / thumbnailSize;
            if (spanCount < (double) display.getWidth() / thumbnailSize) {
                spanCount++;
            }

            // Recalculate thumbnail size based on span count.
            thumbnailSize = display.getWidth() / spanCount;
            // Adapter changes never resize the RecyclerView itself, which lets it skip a full
            // layout pass when items change.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);
            // The activity passes itself as the PhotoClickListener, so thumbnail taps arrive in
            // onItemClick.
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutMode == 1) {
                // A padding value of 4.0F is given to the decoration only in grid mode.
                recyclerView.addItemDecoration(new PaddingItemDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // Loads an ad into the content ad layout; onDelayedAdLoad repeats the same call later.
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position) {
        try {
            // The detail activity is looked up by name at runtime; if the class cannot be found
            // the tap does nothing.
            Intent intent = new Intent(this, Class.forName("com.evnelia.flash.offline.Gallery160261_Content"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The detail screen receives the tapped adapter position under "index_position";
            // CLEAR_TOP reuses an existing instance of it in the task.
            intent.putExtra("index_position", position);
            Navigator.open(this, intent);
        } catch (ClassNotFoundException e) {
            return;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position set in onCreateContextMenu, and NO_POSITION
        // defers to the superclass.
        int position = item.getItemId();
        Intent shareIntent;

        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Request code 2 must match case 2 in onRequestPermissionsResult; when
                    // permission is already granted, handleWritePermission returns false and the
                    // action runs at once, otherwise it resumes after the result.
                    if (!handleWritePermission(2, position)) {
                        applyPhotoAction(position);
                    }
                }
                return true;
            // Group 2 is consumed without any action; the holder's menu never adds an item to this
            // group.
            case 2:
                return true;
            case 3:
                String path;
                shareIntent = null;
                if (shareEnabled) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");

                    // The share stream is a content Uri under the app's FileAssetProvider
                    // authority with the asset path appended, so the photo is shared without first
                    // copying it to storage.
                    path = getPhotoPath(position);
                    if (path != "") {
                        Uri uri = Uri.parse("content://com.evnelia.flash.offline.provider.FileAssetProvider/" + path);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    } else {
                        shareIntent = null;
                    }
                }

                if (shareIntent != null) {
                    startActivity(shareIntent);
                    return true;
                }
                return true;
        }
        // Groups other than 1, 2 and 3 go to the superclass handler.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is decided by the shared NavigationHelper using the "material" key.
        return navigationHelper.isReachable(this, "material");
    }

    /**
     * Static, so one helper instance serves every instance of this activity.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    @Override
    public String[] getParentClassNamesArray() {
        // Candidate parent activities are read by class name from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate; skipping it would leak the receiver after the
        // activity is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * A non-static inner class so it can read and clear the activity's wallpaperPending flag,
     * giving one success toast per direct wallpaper set.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent data) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Repeats the ad load from onCreate into the same layout.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    /**
     * Kept in a field because the rationale dialog's listener runs later and must request
     * permission with the same code.
     */
    int permissionRequestCode;

    // Handle file permissions; returns true if a permission request is in progress.
    private boolean handleWritePermission(int requestCode, int pendingPosition) {
        // Both values are recorded before the check, so pendingPosition is overwritten even when
        // permission is already granted.
        permissionRequestCode = requestCode;
        this.pendingPosition = pendingPosition;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, a dialog explains the request; OK asks for the permission
            // and Cancel does nothing, though this call still returns true and the wallpaper
            // action is not run.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder alertBuilder;
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = (new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery160261.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                break;
                        }
                    }
                });

                alertBuilder = new AlertDialog.Builder(this);
                AlertDialog alertDialog = alertBuilder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener).create();
                alertDialog.show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
            // true tells the caller to stop here and let onRequestPermissionsResult continue the
            // work.
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only the first result is checked because exactly one permission is requested; an
                // interrupted request yields an empty array, which skips the action.
                if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyPhotoAction(pendingPosition);
                }
                break;
            default:
                // Request codes other than 2 go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
