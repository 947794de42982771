/*
 * Shows a gallery's bundled asset photos as a grid and lets each one be opened full screen,
 * shared, or used as wallpaper. onCreate sizes the columns from the display and passes that width
 * to PhotoAdapter, whose view holders report taps to onItemClick and build the long-press menu.
 * That menu carries the action in the group id and the photo position in the item id, which
 * onContextItemSelected decodes. The wallpaper action may wait for storage permission, with the
 * position kept in pendingPosition, before setPhotoAs runs. A receiver registered in onCreate and
 * removed in onDestroy confirms wallpaper changes started here.
 */
package com.evnelia.flash.offline;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
 * Photo gallery index, showing the photos as a grid in a
 * {@link android.support.v7.widget.RecyclerView RecyclerView}.
 *
 * <p>
 * The long-press context menu offers a share feature and, where supported, a Set as wallpaper item.
 */
public class Gallery160262 extends AndromoActivity implements PhotoClickListener
{
    /** {@link #isToolbarEnabled() isToolbarEnabled} value. */
    private static final boolean TOOLBAR_ENABLED  = true;
    /** {@link #getActivityTypeForAnalytics() getActivityTypeForAnalytics} value. */
    private static final String ACTIVITY_TYPE = "Photo Index";
    /** {@link #getHandleCustomWindowColor() getHandleCustomWindowColor} value. */
    private static final boolean HANDLE_CUSTOM_COLOR = false;
    /** {@link #isDetailActivity() isDetailActivity} value. */
    private static final boolean DETAIL_ACTIVITY = false;

    /**
     * Key of the extra that carries the tapped photo's position to the full-screen activity
     * started by onItemClick.
     */
    private static final String INDEX_POSITION = "index_position";
    /**
     * Support sharing image to other applications through the context menu.
     */
    private static final boolean SUPPORT_SHARE_FEATURES = true;
    /**
     * Prefix for share URIs: the asset path from assetPath is appended to it to form the content
     * URI put in the share intent's stream extra.
     */
    private static final String ASSET_ROOT = "content://com.evnelia.flash.offline.provider.FileAssetProvider/";

    /**
     * Static, like wallpaperEnabled, because the static nested PhotoViewHolder reads both when
     * deciding whether to attach and fill a context menu.
     */
    private static boolean shareEnabled = SUPPORT_SHARE_FEATURES;
    /** Wallpaper features are offered unless the device reports them as unsupported. */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * Shared by all instances; isParentReachable asks it whether the parent screen can be reached.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();


    /**
     * Request code passed to the permission request made from the rationale dialog;
     * onContextItemSelected sets it to 2, the same value the direct request uses and
     * onRequestPermissionsResult expects.
     */
    int permissionRequestCode;
    /**
     * Photo position remembered across the permission request, so setPhotoAs can act on it once
     * onRequestPermissionsResult reports a grant.
     */
    private int pendingPosition;
    /**
     * -1 marks the gallery id as not yet computed; onCreate fills it in once.
     */
    int galleryId = -1;
    private int selectedIndex = -1;
    /**
     * Set just before this activity writes a wallpaper directly and cleared on failure;
     * WallpaperReceiver only shows its success message while it is true, so changes made elsewhere
     * stay silent.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired or the
     * activity leaks the receiver.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Thumbnail edge length in pixels, computed in onCreate and passed to PhotoAdapter so every
     * cell is a square of this size.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout with padding decoration in onCreate; 0 or any other value selects
     * a single-column list.
     */
    private int layoutMode = 1;



    protected RecyclerView recycler;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * Copies the image at the given index of the photo array to the public Pictures directory,
     * for those actions that require an image on the file system (for example "Set Picture as").
     *
     * @param index the index of the image in the array of image asset file names
     * @param isWallpaper true if saving for Set as wallpaper, false otherwise
     * @return the uri of the saved image file.
     */
    private Uri saveImageToGallery( int index, boolean isWallpaper) {


        // An empty string here means the photo array entry is blank, and then nothing is saved and
        // null is returned.
        String assetPath = assetPath(index);

        String dir;
        String prefix;
        String suffix;

        Uri uri = null;

        if (assetPath != "") {

            // The asset path is relative, so the parsed URI is used only to take its last path
            // segment, the file name.
            uri = Uri.parse(assetPath);

            if (uri != null) {
                String lastSegment = uri.getLastPathSegment();

                // The suffix starts at the last dot, so for "cat.png" it is ".png"; the name is
                // assumed to contain a dot.
                suffix = lastSegment.substring(lastSegment.lastIndexOf("."));
                prefix = lastSegment;

                // setPhotoAs, the only caller shown, passes wallpaperEnabled, which is true there,
                // so saved copies are named after the wallpaper prefix. For "cat.png" this gives
                // prefix "wallpaper" and suffix ".png".
                if (isWallpaper) {
                    if (TextUtils.isEmpty(lastSegment)) {
                        prefix = "wallpaper";
                        suffix = ".jpg";
                    } else {
                        prefix = "wallpaper";
                        suffix = lastSegment.substring(lastSegment.lastIndexOf("."));
                    }

                } else {
                    // Outside the wallpaper case the prefix keeps the whole last segment,
                    // extension included.
                    if (TextUtils.isEmpty(lastSegment)) {
                        prefix = "image";
                        suffix = ".jpg";
                    }
                }

                // getExternalStoragePublicDirectory only exists from API 8, so older devices build
                // the same Pictures subfolder path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "draw superhero steps by steps").getAbsolutePath();
                } else {
                    dir = Environment.getExternalStorageDirectory() + File.separator +
                            Environment.DIRECTORY_PICTURES + File.separator + "draw superhero steps by steps";
                }

                File dirFile = new File(dir);
                File file = null;
                // The folder may not exist on first use; uniqueFileUri requires an existing
                // directory.
                if (!dirFile.exists()) dirFile.mkdirs();
                // Picks a name not yet taken in the folder, so earlier copies are never
                // overwritten.
                String uriString = uniqueFileUri(dirFile.getAbsolutePath(), prefix, suffix);

                if (uriString != null) {
                    uri = Uri.parse(uriString);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }

                if (file != null) {
                    try {
                        // openFd reads the asset straight from the APK; it needs the asset to be
                        // stored uncompressed, and otherwise the IOException below is taken.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(assetPath);
                        copyAsset(fd, file);
                        // Asks the media scanner to index the new file so it appears in the
                        // device's gallery and the MediaStore.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                    } catch (IOException exception) {
                        exception.printStackTrace();
                        // Removes any partly written copy; the returned uri still names that path,
                        // which is why setPhotoAs checks whether the file exists before inserting
                        // it.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Issue a unique file uri for the file name.
     *
     * @param directoryName - directory file is stored in, already must exist
     * @param name  - base file name without extension
     * @param extension - file extension including "."
     *
     * @return a uri to a unique file, not currently in use
     */
    private static String uniqueFileUri(String directoryName, String name, String extension) {
        // Tries the plain name first, then appends a counter with no separator: if wallpaper.png
        // exists it tries wallpaper1.png, then wallpaper2.png, and so on until a free name is
        // found.
        File file = new File(directoryName, name + extension);
        int n = 0;

        while (file.exists()) {
            n += 1;
            file = new File(directoryName, name + n + extension);
        }

        return "file://" + directoryName + File.separator + file.getName();
    }

    /**
     * Copies a file described by the file descriptor to the designated {@link File}.
     *
     * @param from AssetFileDescriptor with asset file to copy
     * @param to the the place to copy the asset file
     */
    private static void copyAsset(AssetFileDescriptor from, File to) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            // Copies in 8 KB chunks; read returns -1 at the end of the asset, which ends the loop.
            byte[] buffer = new byte[8 * 1024];
            int n;
            in = new BufferedInputStream(from.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(to));
            while ((n = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
            }
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
            // Logged and rethrown so saveImageToGallery can delete the copy and report the
            // failure.
            throw exception;
        }
        finally
        {
            // The streams are closed in finally so they are released on success and on failure.
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException exception)
            {
                exception.printStackTrace();
                throw exception;
            }
        }
    }

    /**
     * Gets the path to the asset, given index in photos array.
     *
     * @param index the index of the image in the array of image asset file names.
     * @return the asset path, or an empty string if the array entry is empty
     */
    private String assetPath(int index) {
        String path ="";
        String[] photoArray;

        // The array is read on each call. The index comes from grid positions built from the
        // photo_index_files array, so both arrays must list the photos in the same order and this
        // one must be at least as long, or an ArrayIndexOutOfBoundsException is thrown.
        photoArray = getResources().getStringArray(com.evnelia.flash.offline.R.array.Gallery160262_photo_files);

        // Blank entries yield an empty path, which callers treat as "no photo".
        if (!"".equals(photoArray[index]))
            path = "Gallery160262/gallery_828331_685324_160262/" + photoArray[index];

        return path;
    }


    /**
     * Set photo associated with index in photo array, on Gallery page, to Wallpaper.
     * On older devices without alternative support the wallpaper is set directly; otherwise
     * the image is saved and the Android "Set picture as" chooser is shown.
     *
     * @param index of the image
     */
    private void setPhotoAs(int index) {

        // Leaves early when the device reports wallpapers as restricted, so neither path below
        // runs.
        if (!wallpaperEnabled) {
            return;
        }

        Uri uri;

        // On devices older than API 9 without set-as support, the asset stream is handed directly
        // to WallpaperManager and no copy is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAs()) {
            String assetPath = assetPath(index);
            if (assetPath != "") {

                try {
                    // Raised before setStream so the broadcast that follows a successful change
                    // finds it set; the catch lowers it again.
                    wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(Gallery160262.this).setStream(stream);
                    } finally {
                        // Closed in finally so the asset stream is released whether or not
                        // setStream throws.
                        stream.close();
                    }
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (wallpaperEnabled) {
                String assetPath = assetPath(index);
                if (assetPath != "") {
                    // Copies the asset to external storage; the MediaStore lookups below need a
                    // real file path.
                    uri = saveImageToGallery(index, wallpaperEnabled);
                    Uri pictureUri = null;
                    File savedFile = new File(uri.getPath());
                    String absolutePath = savedFile.getAbsolutePath();
                    // Looks for an existing MediaStore row whose DATA column equals the saved
                    // file's absolute path, so a repeat save reuses it instead of adding a
                    // duplicate.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        // Builds the content URI of the found row, for example an id of 42 gives
                        // the images URI with "/42" appended.
                        pictureUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                    } else if (savedFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);
                        pictureUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // Closed whichever branch ran; the cursor may be null if the query failed.
                    if (cursor != null) cursor.close();

                    if (pictureUri != null) {
                        // ACTION_ATTACH_DATA is the "Set picture as" action; the extra mimeType
                        // repeats the type for receivers that read it from extras.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(pictureUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        // The chosen app receives the content URI with read and write grants, so
                        // it does not need storage permission of its own.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // The chooser is started as a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Photo", "Set picture as", assetPath);
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException exception) {
                            // With no app to handle the chooser, a fallback screen is shown if one
                            // exists; otherwise the wallpaper is written directly, as on older
                            // devices.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                            } else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(Gallery160262.this).setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                            Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
            }

        }
    }


    /**
     * OnClick listener for the photos in the {@link android.support.v7.widget.RecyclerView RecyclerView}
     *
     * @param index the index of the image on which the click was issued, within the Gallery's
     *              list of photos.
     */
    @Override
    public final void onItemClick(final int index) {
        try {
            String name = "com.evnelia.flash.offline.Gallery160262_Content";
            // The full-screen activity is looked up by name at run time; if the class cannot be
            // loaded, the tap simply does nothing.
            Class fullscreenActivity = Class.forName(name);
            Intent intent = new Intent(Gallery160262.this, fullscreenActivity);

            // CLEAR_TOP reuses an instance of the full-screen activity already in the back stack,
            // removing activities above it, instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The position may be -1, as the view holder notes; the receiving activity gets it
            // unchanged under INDEX_POSITION.
            intent.putExtra(INDEX_POSITION, index);

            Navigator.open(Gallery160262.this, intent);
        } catch (ClassNotFoundException exception) {
            // Intentionally blank; when class is not found just don't load the
            // next activity.
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.evnelia.flash.offline.R.string.Gallery160262_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return ACTIVITY_TYPE;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return HANDLE_CUSTOM_COLOR;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of possible parent screens, read from a resource array for the base class's
        // navigation.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return DETAIL_ACTIVITY;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the "material" key as given.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return TOOLBAR_ENABLED;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position and the group id the action, both set in
        // PhotoViewHolder.onCreateContextMenu.
        int index = item.getItemId();
        // A position of -1 means the item had no adapter position when the menu was built, so the
        // selection goes to the superclass.
        if (index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        } else {
            switch (item.getGroupId()) {
                case 1: // Set as wallpaper
                    if (wallpaperEnabled) {
                        // Stored before the permission check so every path, including the dialog's
                        // later callback, uses the same request code and position.
                        permissionRequestCode = 2;
                        pendingPosition = index;
                        // The copy in saveImageToGallery writes to public external storage, so
                        // write permission is needed before setPhotoAs can run.
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // When the user has declined before, a dialog explains why first; only
                            // its OK button goes on to request the permission.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String permissionRequest = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            default:
                                                return;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                return;
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery160262.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                return;
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(permissionRequest).setPositiveButton(android.R.string.ok, permissionListener)
                                        .setNegativeButton(android.R.string.cancel, permissionListener).create().show();
                                // The menu item counts as handled while the dialog is open; the
                                // actual work resumes in onRequestPermissionsResult.
                                return true;
                            } else {
                                // The literal 2 must match the code onRequestPermissionsResult
                                // checks.
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // Permission is already held, so the wallpaper action runs at once.
                            setPhotoAs(pendingPosition);
                        }
                    }
                    return true;
                // Group 2 is consumed with no action; the shown menu code only adds groups 1 and
                // 3.
                case 2:
                    return true;
                case 3: // Share
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        if (shareEnabled) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            // Shares the photo as JPEG through a chooser; the stream URI is
                            // ASSET_ROOT plus the asset path, so no file copy or storage
                            // permission is needed.
                            intent.setType("image/jpeg");

                            String assetPath = assetPath(index);
                            // A blank array entry leaves sendIntent null, and then nothing is
                            // started.
                            if (assetPath != "") {
                                Uri uri = Uri.parse(ASSET_ROOT + assetPath);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                sendIntent = Intent.createChooser(intent, getString(R.string.share_using));
                            }
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the activity's whole life so a wallpaper change that finishes after
        // setPhotoAs returns still reaches WallpaperReceiver.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Only computed when still -1, the unset marker.
        if (galleryId == -1) {
            galleryId = GalleryIdHelper.getGalleryId(this);
        }


        setToolbarTitle(R.string.Gallery160262_activity_title);


        // Initialize recycler
        recycler = findViewById(R.id.recycler);


        if (recycler != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Column width is a third of the shorter screen side, then widened to fill the row
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth()/columnWidth;
            if (columnCount < (double) display.getWidth()/columnWidth) {
                columnCount++;
            }
            columnWidth = display.getWidth()/columnCount;

            // Item views are the same size whatever photo they show, so the recycler need not
            // re-measure itself when contents change.
            recycler.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
            }

            recycler.setLayoutManager(layoutManager);
            // The activity is both the context and the click listener, so taps come back to
            // onItemClick.
            adapter = new PhotoAdapter(this, columnWidth, this);

            // Spacing between cells is added only in grid mode.
            if (layoutMode == 1)
                recycler.addItemDecoration(new PaddingItemDecoration(Gallery160262.this, 4.0F));

            recycler.setAdapter(adapter);
        }


        // Loads the ad into its container when the screen is first built; onDelayedAdLoad repeats
        // this later.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();


        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 belongs to the wallpaper action; other codes go to the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setPhotoAs(pendingPosition);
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

    @Override
    protected void setContentView() {
        // Supplies the layout that holds the recycler and the ad container that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }


    /**
     * Static so it holds no activity reference; it receives the context, thumbnail size and click
     * listener through its constructor.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        /**
         * The grid is driven by this index array, while assetPath reads the photo_files array at
         * the same positions.
         */
        int photoArrayId = R.array.Gallery160262_photo_index_files;
        private ImageLoader imageLoader = null;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter (Context context, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // Read once, so getItemCount and binding stay consistent for the adapter's lifetime.
            photoFiles = resources.getStringArray(photoArrayId);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(PhotoViewHolder holder, int position) {
            // Builds the same asset folder path that assetPath uses, from the index array's entry.
            String filepath = "Gallery160262/gallery_828331_685324_160262/" + photoFiles[position];

            ImageLoadCallback callback = null;
            BitmapDrawable drawable = null;

            if (holder != null && holder.thumbnail != null) {
                callback = new ImageLoadCallback(holder.thumbnail, filepath);
                // The view is tagged with the path it is waiting for before the load begins;
                // loadDrawable receives a callback holding the same view and path.
                holder.thumbnail.setTag(filepath);
                drawable = imageLoader.loadDrawable(filepath, callback);
                // A drawable returned at once is shown immediately and the tag is cleared, as
                // nothing more is pending for this view.
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }


        /**
         * Static, so it reads the outer class's static feature flags rather than any instance
         * state.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int thumbnailWidth, PhotoClickListener listener) {
                super(itemView);

                this.clickListener = listener;

                itemView.setOnClickListener(this);

                // No menu listener is attached when both features are off, so a long press then
                // opens no menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);

                // Square thumbnails sized to the column width.
                if (thumbnail != null) {
                    // The thumbnail becomes a square with the column width as its edge, so rows
                    // line up in the grid.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailWidth, thumbnailWidth));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be -1 while the item is being removed from the list.
                    // The value is passed to onItemClick unchanged.
                    int index = getAdapterPosition();

                    clickListener.onItemClick(index);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is taken when the menu opens and stored as the item id of each
                // entry.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 marks "Set as wallpaper" and group 3 "Share", matching the cases in
                    // onContextItemSelected.
                    menu.add(1, index, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, Menu.NONE, R.string.photo_context_menu_share);
                }

            }
        }
    }

    /**
     * Receive a broadcast, in response to setting the wallpaper, indicating the wallpaper has changed.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Reacts only to changes this activity started, and clears the flag so each set
            // produces one message.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
