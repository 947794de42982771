/*
 * Activity that shows a grid of photo thumbnails read from asset files listed in string-array
 * resources, and lets the user open a photo, share it or use it as wallpaper. onCreate sizes
 * square cells from the screen and attaches GalleryAdapter, whose ThumbnailHolder forwards taps to
 * onItemClick and builds a long-press menu whose item id is the adapter position and whose group
 * id selects the action. onContextItemSelected either shares a content URI for the asset or, once
 * storage write permission is granted (directly or later through onRequestPermissionsResult with
 * pendingPosition), calls setPhotoAs. setPhotoAs copies the asset into the public Pictures folder,
 * resolves a MediaStore URI and offers it to a set-as chooser, or streams the asset straight to
 * WallpaperManager. The wallpaperPending flag is shared between those wallpaper calls and
 * WallpaperReceiver, which shows a success toast when the system reports the wallpaper change.
 */
package com.evnelia.flash.offline;

import android.app.WallpaperManager;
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
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

/**
 * Shows a grid of photos.
 */
public class Gallery160258 extends AndromoActivity implements com.evnelia.flash.offline.PhotoClickListener {

    // Context menu group ids.
    private static final int MENU_SET_PHOTO_AS = 1;
    /**
     * Used as the group id of share menu items, while the item id carries the photo position, so
     * the group id alone tells onContextItemSelected which action was chosen.
     */
    private static final int MENU_SHARE_PHOTO = 3;

    /**
     * Utility class for building a photo index grid.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {

        /**
         * Helper class for showing the photo thumbnail in a {@link android.support.v7.widget.RecyclerView}.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            /**
             * Stays null when the inflated layout has no thumbnail view; onBindViewHolder then
             * skips loading for this holder.
             */
            ImageView thumbnail = null;
            /**
             * Receives taps; may be null, in which case onClick does nothing.
             */
            private com.evnelia.flash.offline.PhotoClickListener listener;

            /**
             * Creates a new photo entry view holder that can show thumbnails for photo galleries.
             *
             * @param clickListener A {@link com.evnelia.flash.offline.PhotoClickListener} to handle click events on the photo
             *                        view.
             */
            public ThumbnailHolder(View itemView, int itemWidth, com.evnelia.flash.offline.PhotoClickListener clickListener) {
                super(itemView);
                listener = clickListener;
                itemView.setOnClickListener(this);
                // Reads the outer class's static flags, so a long press opens a menu only when at
                // least one of wallpaper or share is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if(thumbnail != null) {
                    // Forces a square cell, with width and height both equal to the size computed
                    // in onCreate.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                    thumbnail.setLayoutParams(params);
                }
            }

            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION while the holder is
                    // being rebound or removed; the value is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is stored as each menu item's id, which onContextItemSelected reads
                // back and checks against NO_POSITION.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                    menu.add(MENU_SET_PHOTO_AS, position, 0, R.string.photo_context_menu_wallpaper);
                if (shareEnabled)
                    menu.add(MENU_SHARE_PHOTO, position, 0, R.string.photo_context_menu_share);
            }
        }
        // Layout inflater to create new views.
        private final LayoutInflater inflater;
        /**
         * Shared loader obtained from ImageLoader.getInstance; it returns a drawable at once when
         * it can, otherwise null.
         */
        private ImageLoader imageLoader = null;
        // Array to hold the photo filenames from the string array resource file.
        String[] photoFiles;
        /**
         * Side length in pixels of every square thumbnail, passed to each new holder.
         */
        private int itemSize;
        /**
         * Names the thumbnail file list; getPhotoPath reads full-size names from a separate array,
         * and both are looked up by the same grid position.
         */
        int photoFilesId = com.evnelia.flash.offline.R.array.Gallery160258_photo_index_files;
        Resources resources;
        private com.evnelia.flash.offline.PhotoClickListener clickListener;

        /**
         * Creates a new adapter instance.
         *
         * @param context     A valid context (usually the current activity).
         * @param itemWidth   Item width and height in pixels.
         * @param onItemClick A {@link com.evnelia.flash.offline.PhotoClickListener} to handle click events on the photo
         *                    view.
         */
        public GalleryAdapter(Context context, int itemWidth, com.evnelia.flash.offline.PhotoClickListener onItemClick) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // Read once here, so the item count stays this array's length for the adapter's
            // lifetime.
            photoFiles = resources.getStringArray(photoFilesId);
            itemSize = itemWidth;
            clickListener = onItemClick;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
            ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
            if (holder != null && holder.thumbnail != null) {
                // Load the thumbnail image and assign it to the view holder's image view.
                String path = "Gallery160258" + "/gallery_" + "828331_685324" + "_160258" + "/" + photoFiles[index];
                // Built with the target view and path so a load that finishes later can be applied
                // to this thumbnail.
                ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, path);
                // The tag holds the path the view is waiting for while the image may still be
                // loading; it is cleared below when the drawable is ready at once.
                holder.thumbnail.setTag(path);
                BitmapDrawable drawable = imageLoader.loadDrawable(path, callback);
                // A non-null result means the image was available synchronously, so it is set
                // directly instead of waiting for the callback.
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(itemView, itemSize, clickListener);
        }
    }

    /**
     * Static, so the nested ThumbnailHolder can read it when deciding whether to build a context
     * menu.
     */
    private static boolean shareEnabled = true;
    /**
     * Computed once when the class loads; it gates the wallpaper menu entry, the permission flow
     * and every path in setPhotoAs.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * Shared across instances; used by isParentReachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper =
            new AndromoActivity.NavigationHelper();
    GalleryAdapter adapter;
    /**
     * Resolved in onCreate only while it still holds -1.
     */
    int galleryId = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int pendingIndex = -1;
    /**
     * Set just before a wallpaper is written so WallpaperReceiver knows the next wallpaper change
     * came from this activity; cleared on failure or after the toast is shown.
     */
    private boolean wallpaperPending = false;
    /**
     * Grid position saved before asking for storage permission, so onRequestPermissionsResult can
     * finish the set-as action for the same photo.
     */
    private int pendingPosition;
    /**
     * Request code for the storage permission; onRequestPermissionsResult handles only code 2,
     * which this field is set to before use.
     */
    int permissionRequestCode;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new Gallery160258.WallpaperReceiver();
    private int itemSize = 0;
    private int columnCount = 0;
    // 0 = list, 1 = grid
    private int layoutType = 1;

    /**
     * Copies the full-size asset at index into the public Pictures subfolder under a name that
     * does not yet exist, asks the media scanner to index it, and returns its file URI; returns
     * null when the resource entry is empty.
     */
    private Uri buildPhotoUri(int index, boolean forWallpaper) {
        String path = getPhotoPath(index);
        Uri result = null;
        // An empty path means the files array has an empty entry at this index, so nothing is
        // copied and result stays null.
        if (path != "") {
            Uri sourceUri = Uri.parse(path);
            if (sourceUri != null) {
                String filename = sourceUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "rose.png" gives ".png".
                String fileExtension = filename.substring(filename.lastIndexOf("."));
                String basename = filename;
                if (forWallpaper) {
                    // Every wallpaper copy uses the base name "wallpaper", so repeated copies
                    // become wallpaper.png, wallpaper1.png and so on through uniqueFileName.
                    basename = "wallpaper";
                    if (filename == null || "".equals(filename)) {
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = filename.substring(filename.lastIndexOf("."));
                    }
                }
                else {
                    if (filename == null || "".equals(filename)) {
                        basename = "image";
                        fileExtension = ".jpg";
                    }
                }
                String targetParent;

                final File targetDir;

                // On API 8 and later the platform supplies the public Pictures directory; older
                // releases build the same location by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "draw superhero steps by steps");
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "draw superhero steps by steps");
                }
                // mkdirs creates any missing parent folders as well; its result is not checked,
                // and a failure surfaces later as an IOException when the file is written.
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                targetParent = targetDir.getAbsolutePath();
                if (targetParent != null) {
                    targetParent = uniqueFileName(targetParent, basename, fileExtension);
                }
                if (targetParent != null)
                    result = Uri.parse(targetParent);
                File destinationFile = null;
                if (result != null)
                    destinationFile = new File(result.getPath());
                if (destinationFile != null) {
                    try {
                        // openFd throws an IOException when the asset cannot be opened as a
                        // descriptor, which lands in the catch below like any copy failure.
                        AssetFileDescriptor sourceFd = getResources().getAssets().openFd(path);
                        copyAssetToFile(sourceFd, destinationFile);
                        // The scan broadcast asks the media scanner to index the new file;
                        // scanning runs asynchronously, which is why setPhotoAs may insert the
                        // MediaStore row itself.
                        Intent scanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                result);
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partly written file is removed; result is still returned, and
                        // setPhotoAs then finds the file missing and drops the URI unless
                        // MediaStore already has a row for that path.
                        destinationFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return result;
    }

    private static String uniqueFileName(String basePath, String baseName, String extension) {
        File target;
        String title = baseName + extension;
        target = new File(basePath, title);
        int count = 0;
        while (target.exists()) {
            count++;
            title = baseName + count + extension;
            target = new File(basePath, title);
        }
        return "file://" + (basePath + File.separator + title);
    }

    /**
     * Streams the whole asset into targetFile, creating or overwriting it; any IOException is
     * printed and rethrown to the caller after both streams are closed.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceFd, File targetFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(sourceFd.createInputStream());
            // Copies in 8 KB chunks, writing only the bytes actually read so the final short chunk
            // is not padded.
            byte[] data = new byte[8192];
            int read = 0;
            os = new BufferedOutputStream(new FileOutputStream(targetFile));

            while ((read = is.read(data)) != -1) {
                os.write(data, 0, read);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            // Closing the buffered output stream flushes its remaining bytes, so the file is
            // complete only after this block; an exception thrown here replaces one from the try
            // block.
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     *
     * @param index Position in grid
     * @return Asset path of full size image
     */
    private String getPhotoPath(int index) {
        // Stays empty when the resource entry at index is an empty string, and each caller checks
        // for that before using the path.
        String path = "";
        Resources resources = getResources();
        // The array is read on every call; an index outside its length throws
        // ArrayIndexOutOfBoundsException.
        String[] files = resources.getStringArray(R.array.Gallery160258_photo_files);
        if (!"".equals(files[index])) {
            // Uses the same asset folder as the adapter's thumbnail paths, but file names from the
            // full-size list.
            path = "Gallery160258" + "/gallery_" + "828331_685324" + "_160258" + "/" + files[index];
        }
        return path;
    }

    /**
     * Sets the photo as wallpaper, or offers it to other apps through a "set as" chooser.
     *
     * @param position The position of the photo in the grid.
     */
    private void setPhotoAs(int position) {
        // Nothing happens when wallpaper use is disabled.
        if (wallpaperEnabled) {
            // Older devices without set-as support get the wallpaper written directly from the
            // asset stream, with no copy to external storage.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAs()) {
                String path = getPhotoPath(position);
                if (path != "") {
                    try {
                        // Set before setStream so the wallpaper change broadcast finds it true and
                        // WallpaperReceiver shows the success toast.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(path);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(is);
                        } finally {
                            // Closed in finally so the asset stream is released whether setStream
                            // succeeds or throws.
                            is.close();
                        }
                        String label = getActivityTitleForAnalytics();
                        Analytics.logEvent("Photo", "Set as wallpaper", path);
                    } catch (IOException e) {
                        // Reset on failure so a wallpaper change made elsewhere later does not
                        // show the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String path = getPhotoPath(position);
                    if (path != "") {
                        // Copies the asset to external storage first, because other apps receiving
                        // the set-as intent need a shared media URI rather than a private asset
                        // path.
                        Uri uri = buildPhotoUri(position, wallpaperEnabled);
                        File file = new File(uri.getPath());
                        String absPath = file.getAbsolutePath();
                        ContentResolver resolver = getContentResolver();
                        // Looks up an existing MediaStore row whose file path equals the copy, so
                        // an already indexed file is reused instead of inserted twice.
                        Cursor cursor = resolver.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.ImageColumns._ID},
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{absPath}, null);

                        if (cursor != null && cursor.moveToFirst()) {

                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));

                        } else if (!file.exists()) {
                            // No row and no file (the copy failed), so there is nothing to offer
                            // and no intent is sent.
                            uri = null;
                        } else {
                            // Register the copied file with the media store
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, absPath);
                            // The file exists but the media scanner has not indexed it yet, so a
                            // row with just its path is inserted and its URI used.
                            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        }
                        if (cursor != null) cursor.close();

                        if (uri != null) {
                            // ACTION_ATTACH_DATA with an image type opens the system list of apps
                            // that can use a picture, such as wallpaper or contact photo; the
                            // flags grant the receiving app access to the URI.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent choiceIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start in its own task.
                            choiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            String label = getActivityTitleForAnalytics();
                            Analytics.logEvent("Photo", "Set picture as", path);

                            try {
                                // ActivityNotFoundException means no installed app handles the
                                // chooser, which leads to the fallbacks below.
                                startActivity(choiceIntent);
                            } catch (android.content.ActivityNotFoundException e) {
                                // A fallback from WallpaperSupport takes priority; otherwise the
                                // asset is written straight to WallpaperManager as in the direct
                                // branch above.
                                if(WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    try {
                                        if (path != "") {
                                            try {
                                                // Same flag handling as the direct branch, so the
                                                // receiver confirms success and failure clears it.
                                                wallpaperPending = true;
                                                InputStream is = getResources().getAssets().open(path);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                try {
                                                    wallpaperManager.setStream(is);
                                                } finally {
                                                    is.close();
                                                }
                                                label = getActivityTitleForAnalytics();
                                                Analytics.logEvent("Photo", "Set as wallpaper", path);
                                            } catch (IOException e1) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (java.lang.NullPointerException e1) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        Class contentClass = null;
        try {
            // Resolved by name at run time, so this activity does not refer to the detail class
            // directly.
            contentClass = Class.forName("com.evnelia.flash.offline.Gallery160258_Content");
            if (contentClass != null) {
                Intent intent = new Intent(this, contentClass);
                // CLEAR_TOP reuses an existing detail screen already on the back stack instead of
                // stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The detail activity reads this extra to know which photo to show first.
                intent.putExtra("index_position", position);
                Navigator.open(this, intent);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    protected String getActivityTitleForAnalytics() {
        // Used as the label passed with analytics events for this screen.
        return getString(R.string.Gallery160258_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the possible parent screens, read from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared helper whether a parent screen can be reached, using the "material" key.
        return navigationHelper.isReachable(
                this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Get the current selection from the itemId property, because if we defined it via onCreateContextMenu
        // we stored it there.
        final int id = item.getItemId();
        // NO_POSITION marks a holder that had no adapter position when its menu was built; such
        // items go to the superclass instead.
        if (id != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case MENU_SET_PHOTO_AS:
                    if (wallpaperEnabled) {
                        // Stored in the field because the dialog's button listener below reads it
                        // later, after this method has returned.
                        permissionRequestCode = 2;
                        // Saved so the same photo can be processed once permission is granted in
                        // onRequestPermissionsResult.
                        pendingPosition = id;
                        // Writing the copy into the public Pictures folder needs this permission;
                        // when already granted, the action runs at once.
                        boolean perms = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                        if (perms) {
                            setPhotoAs(pendingPosition);
                        } else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the OK button requests the permission; Cancel just
                                    // dismisses the dialog and leaves the action undone.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            android.support.v4.app.ActivityCompat.requestPermissions(Gallery160258.this,
                                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                    .setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            // Same request code as permissionRequestCode, so
                            // onRequestPermissionsResult routes the answer to setPhotoAs.
                            android.support.v4.app.ActivityCompat.requestPermissions(this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    }
                    break;
                case 2:
                    break;
                case MENU_SHARE_PHOTO: {
                    if (shareEnabled) {
                        Intent intent = null;
                        if (shareEnabled) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            // The item id is the grid position stored when the menu was built.
                            final String photoPath = getPhotoPath(id);
                            if (photoPath != ("")) {
                                // The content URI joins the FileAssetProvider authority with the
                                // asset path, so receiving apps read the photo through that
                                // provider without a copy being made.
                                final Uri uri = Uri.parse("content://com.evnelia.flash.offline.provider.FileAssetProvider/" + photoPath);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                String chooserTitle = getString(R.string.share_using);
                                intent = Intent.createChooser(intent, chooserTitle);
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                            // Returns as soon as the chooser starts; an empty path leaves intent
                            // null and falls through to the break.
                            return true;
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            // Handled groups reach here and report the item as consumed, including share attempts
            // where no intent was built.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for system wallpaper changes so WallpaperReceiver can confirm a wallpaper set by
        // this activity; the receiver is unregistered in onDestroy.
        registerReceiver(wallpaperReceiver, intentFilter);

        // -1 means the gallery id has not yet been resolved for this instance.
        if (galleryId == -1) {
            // Keeps an id already assigned to this instance instead of looking it up again.
            galleryId = GalleryIdHelper.getGalleryId(this);
        }

        setToolbarTitle(R.string.Gallery160258_activity_title);

        recyclerView = findViewById(R.id.recycler);


        if(recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int maxX = display.getWidth();
            int maxY = display.getHeight();
            // Cells start at a third of the shorter screen side, then are widened to fill the
            // width exactly: with 1000 by 1000 pixels, itemSize is 333, 1000 / 333 gives 3
            // columns, the check below raises that to 4, and itemSize becomes 1000 / 4 = 250.
            itemSize = Math.min(maxX / 3, maxY / 3);
            columnCount = maxX / itemSize;
            // Rounds the column count up whenever the integer division dropped a remainder; with
            // 1080 by 1920 pixels, 1080 / 360 is exactly 3, so the count stays 3 and cells stay
            // 360.
            if(columnCount < (double) maxX / itemSize) {
                columnCount++;
            }
            // Recomputed so the columns exactly span the display width, which can make cells
            // smaller than the first estimate.
            itemSize = maxX / columnCount;
            // Item size does not depend on adapter contents, so RecyclerView can skip relayout of
            // the whole list when items change.
            recyclerView.setHasFixedSize(true);
            // layoutType is fixed at 1 in this class, so the grid manager with the computed column
            // count is used; other values fall back to a vertical list.
            switch(layoutType) {
                case 0:
                    layoutManager = new android.support.v7.widget.LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new android.support.v7.widget.GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new android.support.v7.widget.LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Passes this activity as the click listener, so taps on thumbnails reach onItemClick.
            adapter = new Gallery160258.GalleryAdapter(this, itemSize, this);
            if(layoutType == 1) {
                // Padding between cells is added only for the grid layout.
                PaddingItemDecoration itemDecoration = new PaddingItemDecoration(this, 4.0F);
                recyclerView.addItemDecoration(itemDecoration);
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        // Loads an ad into the content area's container when the screen is created.
        AdLoader.loadAd(this, adContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adContainerPostDelay = findViewById(R.id.contentAdLayout);
        // Retries the ad load into the same container after the base class's delay has passed.
        AdLoader.loadAd(this, adContainerPostDelay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                // No items are handled here; every option goes to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array comes back when the request was interrupted, so the action
                // runs only on an explicit grant for the position saved in pendingPosition.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAs(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sets the content view to the photo index layout.
     */
    @Override
    protected void setContentView() {
        // Called by the base activity to install the layout that holds the recycler and ad
        // container.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Helper class to receive the broadcast intent when the user sets the wallpaper image. It shows the
     * toast to inform the user about a successful action.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Reacts only when this activity just set the wallpaper; changes made elsewhere leave
            // the flag false and show nothing.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
