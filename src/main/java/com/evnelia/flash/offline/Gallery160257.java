/*
 * Shows the app's bundled gallery photos as a grid of asset thumbnails. Tapping a cell opens a
 * detail screen at that index, and a long press offers "set as wallpaper" and "share". Setting a
 * wallpaper may first ask for storage permission, keeping the chosen index in pendingPosition
 * until onRequestPermissionsResult resumes. It then copies the asset into a public Pictures
 * subfolder, finds or inserts its MediaStore row, and offers an ATTACH_DATA chooser, falling back
 * to WallpaperManager.setStream. The wallpaperPending flag is shared with a broadcast receiver,
 * which shows a success toast when the system reports the wallpaper changed.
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

/**
 * Implements PhotoClickListener so that each PhotoViewHolder can report taps back to onItemClick
 * here.
 */
public class Gallery160257 extends AndromoActivity implements PhotoClickListener {

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    int galleryId = -1;
    /**
     * Set to 2 before the rationale dialog, which passes it as the request code;
     * onRequestPermissionsResult handles only code 2.
     */
    int permissionRequestCode;
    /**
     * Both values are computed once in onCreate from the display width and passed to the adapter
     * for square cells.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with padding decoration; any other value gives a plain vertical list with
     * no decoration.
     */
    private int layoutMode = 1;
    /**
     * Static because the static nested PhotoViewHolder reads these flags to decide whether to
     * attach a context menu and which entries to add.
     */
    private static boolean shareEnabled = true;
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while this activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Holds the tapped index across the permission request, so the permission callback can resume
     * the same photo.
     */
    private int pendingPosition;
    /**
     * Set true just before WallpaperManager.setStream and cleared on IOException; the receiver
     * toasts only while it is true and then clears it.
     */
    private boolean wallpaperPending = false;

    /**
     * Shared by all instances; used only to answer isParentReachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered early so a WALLPAPER_CHANGED broadcast that follows setStream reaches the
        // receiver while the activity is alive.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
        // -1 means no gallery id has been read yet.
        if (galleryId == -1) {
            galleryId = GalleryIdHelper.getGalleryId(this);
        }
        setToolbarTitle(R.string.Gallery160257_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // Columns come from a third of the shorter side, rounded up, e.g. 1920x1080:
            // min(640,360)=360, 1920/360=5, 5 < 5.33 so 6 columns of 1920/6=320 px; at 1080x1920
            // the ratio is exactly 3, giving 3 columns of 360 px.
            int minDimension = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / minDimension;
            // Rounds the integer quotient up, so columnCount times thumbnailSize never exceeds the
            // width.
            if ((double) columnCount < ((double) display.getWidth()) / ((double) minDimension)) ++columnCount;
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // Passes this activity as the click listener, so a tapped cell ends up in onItemClick.
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutMode == 1) {
                recyclerView.addItemDecoration(new PaddingItemDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }
        // The same ad slot is loaded again from onDelayedAdLoad.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of possible parent screens come from a string array resource rather than
        // from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery160257_activity_title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    /**
     * The item id carries the adapter position set in onCreateContextMenu, and the group id picks
     * the action: 1 wallpaper, 3 share, 2 consumed with no action; any other group goes to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        int index;
        index = item.getItemId();
        // A holder that is not bound reports NO_POSITION, so that menu item is handed to super
        // instead of indexing the photo arrays.
        if (index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Both values are stored before the permission check, so a later grant can
                    // resume the same photo.
                    permissionRequestCode = 2;
                    pendingPosition = index;
                    // When the permission is already granted, control skips to setPhotoAs below
                    // with no prompt.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The explanation dialog is shown only when the system advises it; OK then
                        // requests the permission with permissionRequestCode.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        // Cancel returns
                                        // without requesting, so the pending action is dropped.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery160257.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            return;

                                        default:
                                            return;
                                    }
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener).create().show();
                        } else {
                            // No explanation needed, so the request goes straight out; the answer
                            // arrives in onRequestPermissionsResult with code 2.
                            ActivityCompat.requestPermissions(this, 
                                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
                                                                        2
                               );

                        }

                        // Returns at once because setPhotoAs will run later from the permission
                        // callback, if the permission is granted.
                        return true;
                    }
                    setPhotoAs(pendingPosition);
                }
                return true;
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    intent = null;
                    if (shareEnabled) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String photoPath = getPhotoPath(index);
                        if (photoPath != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.evnelia.flash.offline.provider.FileAssetProvider/" + photoPath));
                            intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    private Uri saveToPictures(int position, boolean isWallpaper) {
        Uri fileUri = null;
        File newFile = null;

        String assetSource = getPhotoPath(position);
        if (assetSource != "") {
            Uri assetSourceUri = Uri.parse(assetSource);
            if (assetSourceUri != null) {
                String sfileName = assetSourceUri.getLastPathSegment();
                String sfileExtension = sfileName.substring(sfileName.lastIndexOf("."));
                String targetName = "image";
                String targetType = ".jpg";
                if (isWallpaper) {
                    if (sfileName != null && !"".equals(sfileName)) {
                        targetType = sfileName.substring(sfileName.lastIndexOf("."));
                        targetName = "wallpaper";
                    } else {
                        targetName = "wallpaper";
                    }
                } else {
                    if (sfileName != null && !"".equals(sfileName)) {
                        targetType = sfileName.substring(sfileName.lastIndexOf("."));
                        targetName = sfileName;
                    }

                }

                File newDir;
                // On FROYO and later the system's public Pictures directory is used; older
                // versions build the same layout by hand under external storage.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    newDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "draw superhero steps by steps");
                } else {
                    newDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "draw superhero steps by steps");
                }
                // Creates the whole directory chain on first use, so the unique-name check and the
                // copy have a folder to write into.
                if (!newDir.exists()) {
                    newDir.mkdirs();
                }
                String targetPath = newDir.getAbsolutePath();
                if (targetPath != null) {
                    targetPath = buildUniqueFileUri(targetPath, targetName, targetType);
                }
                if (targetPath != null) {
                    fileUri = Uri.parse(targetPath);
                    if (fileUri != null) {
                        newFile = new File(fileUri.getPath());
                    }
                }

                if (newFile != null) {

                    try {
                        // openFd works only for assets stored uncompressed in the APK. Otherwise
                        // it throws an IOException, any partial file is deleted, a failure toast is
                        // shown, and the file URI built above is still returned.
                        AssetFileDescriptor afdInput = getResources().getAssets().openFd(assetSource);
                        //now we simply copy the file
                        copyAsset(afdInput, newFile);
                        //we now need to add that media to the system
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        newFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }
        return fileUri;
    }

    private static String buildUniqueFileUri(String path, String fileName, String extension) {
        int i = 0;
        String uniqueFileName = fileName + extension;
        File file = new File(path, uniqueFileName);
        while (file.exists()) {
            ++i;
            uniqueFileName = fileName + i + extension;
            file = new File(path, uniqueFileName);
        }
        return "file://" + path + File.separator + uniqueFileName;
    }

    /**
     * Streams the asset to newFile in 8 KB chunks until read returns -1. Errors are logged and
     * rethrown, so the caller in saveToPictures deletes the partial file and shows a toast.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File newFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        byte[] buffer = new byte[8192];
        int read;
        try {
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(newFile));

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The input is closed before the output; closing the output flushes the buffered tail
            // to disk.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

    }

    /**
     * Builds the asset-relative path by prefixing the gallery folder to the entry at position, and
     * returns "" for an empty entry. The position must be within the photo_files array; the
     * adapter's photo_index_files array is indexed by the same positions, so the two arrays must
     * line up.
     */
    private String getPhotoPath(int position) {
        String[] photos = getResources().getStringArray(R.array.Gallery160257_photo_files);
        String fullPath = "";
        if (!"".equals(photos[position])) {
            fullPath = "Gallery160257/gallery_828331_685324_160257/" + photos[position];
        }
        return fullPath;
    }

    /**
     * On GINGERBREAD and later, or when WallpaperSupport allows "set as", the photo is copied out,
     * given a MediaStore content Uri and offered to a chooser. Otherwise the asset stream is
     * written straight to WallpaperManager.
     */
    private void setPhotoAs(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsSetAs()) {
                //if our device can use that "set as" call, we'll just show a task chooser for the user
                if (wallpaperEnabled) {
                    String assetSource = getPhotoPath(position);
                    if (assetSource != "") {
                        // The copy is needed because other apps can't open assets inside this APK;
                        // the chooser gets a MediaStore Uri for the copy instead.
                        Uri destinationUri = saveToPictures(position, wallpaperEnabled);
                        File destination = new File(destinationUri.getPath());
                        String destinationPath = destination.getAbsolutePath();

                        Uri fullMediaUri = null;
                        ContentResolver contentResolver = getContentResolver();
                        String[] projectionArray = new String[]{MediaStore.Images.Media._ID};
                        String selection = MediaStore.Images.Media.DATA + "=? ";
                        String[] selectionArgs = new String[]{destinationPath};
                        // Looks up the MediaStore row whose DATA column equals the copy's absolute
                        // path; the scan requested in saveToPictures may not have finished yet.
                        Cursor mediaCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionArray, selection, selectionArgs, null);

                        if (mediaCursor != null && mediaCursor.moveToFirst()) {
                            int id = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            fullMediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (destination.exists()) { //register the copied file with the media store
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, destinationPath);
                            fullMediaUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed on every route once the id has been read or the
                        // insert is done.
                        if (mediaCursor != null) mediaCursor.close();

                        if (fullMediaUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(fullMediaUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Grants the chosen app access to the content Uri, which it could not
                            // otherwise open.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser in its own task rather than this
                            // activity's.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Photo", "Set picture as", assetSource);
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    try {
                                        if (assetSource != "") {
                                            try {
                                                // Set before setStream so the WALLPAPER_CHANGED
                                                // broadcast that follows a success triggers the
                                                // receiver's toast.
                                                wallpaperPending = true;
                                                InputStream assetInputStream = getResources().getAssets().open(assetSource);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(assetInputStream);
                                                } finally {
                                                    // The asset stream is closed whether or not
                                                    // setStream succeeds.
                                                    assetInputStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                                Analytics.logEvent("Photo", "Set as wallpaper", assetSource);
                                            } catch (IOException notUsed){
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException notUsed) {}
                                }
                            }
                        }
                    }
                }
            } else { //set the wallpaper directly from the asset
                // Direct route: no copy or MediaStore entry is made; the asset bytes go straight
                // to WallpaperManager.
                String assetSource = getPhotoPath(position);
                if (assetSource != "") {
                    try {
                        wallpaperPending = true;
                        InputStream assetInputStream = getResources().getAssets().open(assetSource);
                        try {
                            WallpaperManager.getInstance(this).setStream(assetInputStream);
                        } finally {
                            assetInputStream.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Photo", "Set as wallpaper", assetSource);
                    } catch (IOException notUsed){
                        // On failure the flag is reset, so a wallpaper change from elsewhere does
                        // not produce a false success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity by class name with CLEAR_TOP and passes the tapped index as
     * "index_position"; if that class can't be found, the tap does nothing.
     */
    @Override
    public void onItemClick(int position) {
        try {
            Class activityClass = Class.forName("com.evnelia.flash.offline.Gallery160257_Content");
            Intent intent = new Intent(this, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.open(this, intent);
        } catch (ClassNotFoundException ex) {}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only code 2 is handled here, and only when the first result is a grant; then setPhotoAs
     * resumes with pendingPosition. A denial does nothing, and any other code goes to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setPhotoAs(pendingPosition);
        }
    }

    /**
     * Binds one square thumbnail per entry of the photo_index_files array; the item count is that
     * array's length.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        String[] photoFiles;
        Resources resources;
        private ImageLoader imageLoader = null;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private PhotoClickListener clickListener;
        int photoFilesResId = R.array.Gallery160257_photo_index_files;

        public PhotoAdapter(final Context context, final int thumbnailSize, final PhotoClickListener clickListener) {

            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            if (holder != null && holder.thumbnail != null) {
                // The tag records the path the view is waiting for and is cleared when
                // loadDrawable returns a drawable right away; otherwise the callback receives the
                // same view and path.
                String fullAssetPath = "Gallery160257/gallery_828331_685324_160257/" + photoFiles[position];
                holder.thumbnail.setTag(fullAssetPath);
                BitmapDrawable bmp = imageLoader.loadDrawable(fullAssetPath,
                        new ImageLoadCallback(holder.thumbnail, fullAssetPath));
                if (bmp != null) {
                    holder.thumbnail.setImageDrawable(bmp);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.index_grid_entry, viewGroup, false);
            // Each holder gets the square size computed in onCreate and the activity as its click
            // listener.
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(final View itemView, final int thumbnailSize, final PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // A context menu is attached only when at least one of its actions is enabled;
                // with both flags false a long press shows nothing.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces every thumbnail to a thumbnailSize square, so the grid's columns fill
                    // the screen width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(final View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(getAdapterPosition());
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id, and groups 1 and 3 match the
                // cases in onContextItemSelected, which reads both back.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * An inner class, so it can read and clear the activity's wallpaperPending flag; it toasts
     * only while that flag is set.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
               wallpaperPending = false;
            }
        }
    }
}
