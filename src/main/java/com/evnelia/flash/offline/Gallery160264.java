/*
 * Shows the gallery's bundled asset photos as square thumbnails in a grid (or a list), opens a
 * detail activity when one is tapped, and offers a long-press menu to set a photo as wallpaper or
 * share it. The wallpaper route goes from the context menu through a storage permission check to
 * setPhotoAs. On old API levels setPhotoAs streams the asset straight into WallpaperManager.
 * Otherwise it copies the asset to a public Pictures subfolder with saveImage, registers the copy
 * in MediaStore and offers a "set picture as" chooser. pendingPosition and permissionRequestCode
 * carry the chosen photo across the asynchronous permission request. wallpaperPending lets the
 * receiver registered in onCreate confirm a direct wallpaper change with a single toast.
 */
package com.evnelia.flash.offline;

import android.Manifest;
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

public class Gallery160264 extends AndromoActivity
        implements PhotoClickListener {


    // photo adapter runtime settings
    private static boolean shareEnabled = true;
    /**
     * Computed once when the class loads. It is static so the static nested ThumbnailHolder can
     * read it as well as this activity.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();

    /**
     * Shared by all instances of this activity; isParentReachable asks it whether the parent
     * screen can be opened.
     */
    private static AndromoActivity.NavigationHelper navigationHelper =
            new AndromoActivity.NavigationHelper();

    /**
     * Adapter position of the photo chosen for wallpaper, saved before the permission request so
     * onRequestPermissionsResult can resume with the same photo.
     */
    private int pendingPosition;
    /**
     * Set to 2 before the rationale dialog is shown, so the dialog's request uses the code that
     * onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    PhotoAdapter adapter;
    /**
     * -1 means not resolved yet; onCreate fills it in from GalleryIdHelper only while it still
     * holds -1.
     */
    int galleryId = -1;
    private int selectedIndex = -1;
    /**
     * True only between the start of a direct setStream call and either the wallpaper-changed
     * broadcast or a failure.
     */
    private boolean wallpaperPending = false;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;


    /**
     * The same instance is registered in onCreate and unregistered in onDestroy;
     * unregisterReceiver needs that exact object.
     */
    private final BroadcastReceiver wallpaperReceiver =
            new WallpaperReceiver();
    /**
     * Non-static inner class, so it can read and clear the activity's wallpaperPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // display a toast when wallpaper successfully changed
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).
                        show();
                // Cleared after one toast, so later wallpaper changes made elsewhere show no
                // message.
                wallpaperPending = false;
            }
        }
    }

    /**
     * Computed in onCreate from the display size and handed to the adapter, which makes each
     * thumbnail itemSize by itemSize pixels.
     */
    private int itemSize = 0; // grid view item size, square
    private int columnCount = 0; // grid column count
    /**
     * onCreate only picks a grid layout manager and adds padding when this is 1.
     */
    private int layoutType = 1; // 0 = list, 1 = grid

    private Uri saveImage(int position, boolean isWallpaper) {
        String fileUriString;
        Uri fileUri = null;
        String fileFullPath = getPhotoPath(position);
        // getPhotoPath returns "" for an empty array entry, meaning there is no photo to save.
        if (fileFullPath != "") {
            fileUri = Uri.parse(fileFullPath);
            if (fileUri != null) {
                // base name of the saved file
                String filenameFirstPart;
                // file extension
                String filenameSecondPart;
                String filename = fileUri.getLastPathSegment();
                // The extension is taken from the last dot of the asset's file name, e.g.
                // "tree.png" gives ".png".
                filenameSecondPart =
                        filename.substring(filename.lastIndexOf("."));
                // Wallpaper copies share the base name "wallpaper", so repeated saves become
                // wallpaper.png, wallpaper1.png and so on. Other copies use the asset's own file
                // name as the base.
                if(isWallpaper){
                    if(filename != null && !"".equals(filename)){
                        filenameFirstPart = "wallpaper";
                        filenameSecondPart = filename.substring(filename.lastIndexOf("."));
                    }else{
                        filenameFirstPart = "wallpaper";
                        filenameSecondPart = ".jpg";
                    }
                }else{
                    if(filename != null && !"".equals(filename)){
                        filenameFirstPart = filename;
                    }else{
                        filenameFirstPart = "image";
                        filenameSecondPart = ".jpg";
                    }
                }

                File pictureFolder;
                // getExternalStoragePublicDirectory exists from API 8; older builds put the same
                // subfolder path together by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    pictureFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator +
                            "draw superhero steps by steps");
                else
                    pictureFolder = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" +
                            File.separator + "draw superhero steps by steps");

                // mkdirs also creates any missing parent folders.
                if (!pictureFolder.exists()) pictureFolder.mkdirs();
                String wallpaperDirectory = pictureFolder.getAbsolutePath();
                if(wallpaperDirectory!= null){
                    // Picks the first unused name in the folder; see uniqueFileUri.
                    fileUriString = uniqueFileUri(wallpaperDirectory,filenameFirstPart,filenameSecondPart);
                }else{
                    fileUriString = null;
                }

                if(fileUriString != null){
                    fileUri = Uri.parse(fileUriString);
                }else{
                    fileUri = null;
                }

                File wallpaperFile = null;

                if(fileUri != null){
                    wallpaperFile = new File(fileUri.getPath());
                }

                try {
                    if(wallpaperFile != null){
                    AssetFileDescriptor afd  =
                            getResources().getAssets().openFd(fileFullPath);
                    copyAsset(afd, wallpaperFile);

                    // Asks the media scanner to index the new file so gallery apps can see it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    wallpaperFile.delete();
                    Toast.makeText(this,
                            R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).
                            show();
                }

            }
        }
        return fileUri;

    }


    private static String uniqueFileUri(String dirPath, String baseName,
                                        String extension) {
        String newFileName = baseName + extension;
        File newFile = new File(dirPath, newFileName);
        int i = 0;
        while (newFile.exists()) {
            i++;
            newFileName = baseName + i + extension;
            newFile = new File(dirPath, newFileName);
        }
        return "file://" + dirPath + File.separator + newFileName;
    }



    /**
     * Streams the asset's bytes into dest through 8 KB buffered reads and writes until read
     * returns -1. Errors are logged and rethrown, so the caller decides what to do with a partly
     * written file.
     */
    private static void copyAsset(AssetFileDescriptor fd, File dest)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {

            byte[] buff = new byte[8192];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            int read;
            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally{
            // Both streams are closed even when copying fails; an error while closing is logged
            // and rethrown as well.
            try{
                if(in != null)
                    in.close();

                if(out != null)
                    out.close();

            } catch (IOException e){
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Looks up the full-size photo file name for position in the photo_files array and prefixes it
     * with the gallery's asset folder. An empty array entry gives "". position must be within the
     * array, or an ArrayIndexOutOfBoundsException follows. The adapter shows thumbnails from a
     * different array, so both arrays must list photos in the same order.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.
                Gallery160264_photo_files);

        if (!"".equals(photoFiles[position])) {
            return "Gallery160264" + "/" +
                    "gallery_828331_685324_160264" + "/" +
                    photoFiles[position];
        } else {
            return "";
        }
    }

    /**
     * Makes the photo at position the wallpaper using one of two routes, and does nothing when
     * wallpaper support is disabled. The direct route is used below API 9 when WallpaperSupport
     * reports no "set as" support. Every other case copies the file and hands it to another app
     * through a chooser.
     */
    private void setPhotoAs(int position) {
        if (wallpaperEnabled) {
            // on API levels below 9 try to set it directly as wallpaper
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !WallpaperSupport.supportsSetAs()) {


                String photoFilePath = getPhotoPath(position);
                if (photoFilePath != "") {
                    InputStream wallpaperInputStream = null;
                    try {
                        // Set before setStream so the broadcast that follows a successful change
                        // produces the success toast.
                        wallpaperPending = true;

                        wallpaperInputStream = Gallery160264.this.getResources()
                                .getAssets().open(photoFilePath);

                        // set the input stream of the image as
                        // the "stream" wallpaper
                        try {
                            WallpaperManager.getInstance(Gallery160264.this)
                                    .setStream(wallpaperInputStream);
                        } finally {
                            // The asset stream is closed in finally, whether or not setStream
                            // succeeds.
                            wallpaperInputStream.close();
                        }
                        // The returned title is not used here; only the Analytics call that
                        // follows records the event.
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Photo", "Set as wallpaper", photoFilePath);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery160264.this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).
                                show();
                    }

                }
            } else if (wallpaperEnabled) {
                String photoFilePath = getPhotoPath(position);
                if (photoFilePath != "") {

                    // Writing the copy to external storage relies on the WRITE_EXTERNAL_STORAGE
                    // permission checked in onContextItemSelected before this method is called.
                    Uri wallPaperfileUri = saveImage(position, true);
                    File fileToSet = new File(wallPaperfileUri.getPath());

                    final String filePath = fileToSet.getAbsolutePath();
                    // is content related to this image stored in android database
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    Uri uri = null;
                    // if stored already, use its media store uri
                    if (cursor != null && cursor.moveToFirst()) {
                        final int id = cursor.getInt(
                                cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // Builds the content URI from the row ID, e.g. ID 42 gives the external
                        // images URI followed by "/42".
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (fileToSet.exists()) {
                        // With no existing row, a new one is inserted, but only if the copy really
                        // exists on disk; otherwise uri stays null and nothing is launched.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        // add this image to android media store
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                    }
                    // The cursor is closed before anything else is launched, whichever branch ran.
                    if (cursor != null) cursor.close();
                    if (uri != null) {
                        // set it from media store uri

                        Intent intent =
                                new Intent(Intent.ACTION_ATTACH_DATA);

                        // ACTION_ATTACH_DATA with an image type is the "set picture as" request.
                        // The read and write grants let the chosen app open the content URI.
                        intent.setDataAndType(uri, "image/*");

                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent,
                                getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start as its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Photo", "Set picture as", photoFilePath);

                        try {
                            Gallery160264.this.startActivity(chooserIntent);

                        } catch (ActivityNotFoundException e) {
                            // When no app handles the chooser, a WallpaperSupport fallback is
                            // shown if one exists; otherwise the asset is streamed directly to
                            // WallpaperManager, the same way as the old-API route.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);

                            } else {
                                // try to directly set it as wallpaper
                                try {
                                    if (photoFilePath != "") {
                                        InputStream wallpaperInputStream = null;
                                        try {
                                            wallpaperPending = true;

                                            wallpaperInputStream =
                                                    getResources().getAssets().open(photoFilePath);

                                            // set the input stream of the image
                                            // as the "stream" wallpaper
                                            try {
                                                WallpaperManager.getInstance(this)
                                                        .setStream(wallpaperInputStream);
                                            } finally {
                                                wallpaperInputStream.close();
                                            }

                                            getActivityTitleForAnalytics();
                                            Analytics.logEvent("Photo", "Set as wallpaper", photoFilePath);
                                        } catch (IOException wallPaperException) {
                                            wallpaperPending = false;
                                            Toast.makeText(this,
                                                    R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).
                                                    show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                    // nothing more to try
                                }
                                // end direct set this image as wallpaper
                            }
                        }
                    }
                } // end check photoFilePath
            }
        } // end check wallpaperEnabled
    }

    /**
     * Opens the photo detail activity for position. The class is loaded by name, so if it cannot
     * be found the tap silently does nothing. CLEAR_TOP reuses an existing detail instance in the
     * back stack, and the "index_position" extra tells it which photo to show.
     */
    @Override
    public final void onItemClick(int position) {
        try {
            Class contentClass = Class.forName("com.evnelia.flash.offline.Gallery160264_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.open(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }



    /**
     * Also called from setPhotoAs, where the result is not used.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.
                Gallery160264_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }


    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The parent activity class names come from a resource array rather than from code.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Defines whether the activity's parent can currently be loaded.
     * Used to decide if the Up button should be displayed in the activity bar.
     */
    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    /**
     * Defines whether the activity's toolbar is enabled.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the long-press menu built in ThumbnailHolder.onCreateContextMenu. The group ID picks
     * the action (1 wallpaper, 3 share) and the item ID is the adapter position of the photo.
     * Handled groups return true to mark the selection as consumed.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // the context menu uses the adapter position as the item ID
        if (itemId == RecyclerView.NO_POSITION) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            case 1: // wallpaper
                if (wallpaperEnabled) {
                    // Must match WALL_PAPER_PERMISSION_REQUEST_CODE in onRequestPermissionsResult,
                    // or the grant would go to the superclass instead of resuming here.
                    permissionRequestCode = 2;

                    pendingPosition = itemId;

                    // Without the permission, the method leaves the switch and waits for
                    // onRequestPermissionsResult. With it, setPhotoAs runs at once.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        // True after an earlier denial; the user is shown a reason first, and the
                        // permission is requested only if they press OK.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message =
                                    getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener permissionDialogClick =
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the positive button requests the permission;
                                            // cancel just closes the dialog, and the saved
                                            // position is never used.
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(
                                                            Gallery160264.this,
                                                            new String[]{Manifest.permission.
                                                                    WRITE_EXTERNAL_STORAGE},
                                                            permissionRequestCode);
                                                    break;
                                            }
                                        }
                                    };
                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok,
                                            permissionDialogClick)
                                    .setNegativeButton(android.R.string.cancel,
                                            permissionDialogClick)
                                    .create()
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }

                        // Leaves the switch without calling setPhotoAs; the permission result
                        // callback takes over from here.
                        break;
                    }// end check permission
                    setPhotoAs(pendingPosition);
                } // end check wallPaperEnable
                break;
            // onCreateContextMenu adds no items to group 2, so any such item is consumed without
            // an action.
            case 2:
                break;
            case 3: // share
                if (shareEnabled) {
                    Intent intent = null;
                    if (Gallery160264.shareEnabled) {
                        Intent shareIntent =
                                new Intent(Intent.ACTION_SEND);
                        // The share stream is a content URI made of the app's asset provider
                        // authority followed by the asset path. The asset is therefore served
                        // without first being copied to storage.
                        shareIntent.setType("image/jpeg");
                        String photoFilePath = getPhotoPath(itemId);
                        if (photoFilePath != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.evnelia.flash.offline.provider.FileAssetProvider/"
                                            + photoFilePath));
                            intent = Intent.createChooser(shareIntent,
                                    getString(R.string.share_using));
                        }
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Registers the wallpaper receiver, sizes the grid to the display, and attaches the adapter
     * and ad view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // monitor wallpaper changes
        IntentFilter filter =
                new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the activity's whole lifetime, matching the unregister call in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        if (galleryId == -1) {
            galleryId = GalleryIdHelper.getGalleryId(this);
        }

        setToolbarTitle(R.string.Gallery160264_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if(recyclerView != null) {


            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Starts from a third of the shorter display side. On a 1080x1920 display this gives
            // min(360, 640) = 360.
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);


            // Whole cells that fit the width: 1080 / 360 = 3. On a 1920x1080 display itemSize is
            // again 360, and 1920 / 360 = 5.
            columnCount = display.getWidth() / itemSize;
            // A leftover width adds one more column, so 1920 / 360 = 5.33 gives 6 columns instead
            // of 5 columns and a gap.
            if (columnCount < ((double) display.getWidth() / (double) itemSize)) {
                columnCount++;
            }
            // Cells shrink to fill the width exactly in whole pixels, e.g. 1920 / 6 = 320, while
            // 1080 / 3 stays 360.
            itemSize = display.getWidth() / columnCount;

            LinearLayoutManager manager;

            recyclerView.setHasFixedSize(true); // item sizes don't change
            switch (layoutType) {
                case 0:
                    manager = new LinearLayoutManager(this);
                    break;
                case 1:
                    manager = new GridLayoutManager(this, columnCount);
                    break;
                default: // if layoutType not recognised
                    manager = new LinearLayoutManager(this);
                    break;
            }
            layoutManager = manager;

            recyclerView.setLayoutManager(layoutManager);

            // The adapter receives the square cell size and this activity as the click listener
            // for onItemClick.
            adapter = new PhotoAdapter(this, itemSize, this);

            if (layoutType == 1) {

                // The padding decoration is added only for the grid layout.
                PaddingItemDecoration padding = new PaddingItemDecoration(this, 4.0F);
                recyclerView.addItemDecoration(padding);
            }
            recyclerView.setAdapter(adapter);

        }

        // The ad is loaded here and again in onDelayedAdLoad, into the view with ID
        // contentAdLayout.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));


    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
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

        // Matches the registerReceiver call in onCreate; the activity must not outlive the
        // registration.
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


    /**
     * Request code 2 comes from the wallpaper menu action. On a grant it resumes setPhotoAs with
     * the position saved before the request. An empty result (an interrupted request) or a denial
     * does nothing. Any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        final int WALL_PAPER_PERMISSION_REQUEST_CODE = 2;
        switch (requestCode) {
            case WALL_PAPER_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAs(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        // onCreate looks up R.id.recycler and R.id.contentAdLayout in this layout.
        setContentView(R.layout.photo_index_main);


    }

    /**
     * Supplies one square thumbnail cell per entry of the photo_index_files array, empty entries
     * included. Each cell's thumbnail is loaded through the shared ImageLoader, and taps and long
     * presses are passed on to the PhotoClickListener.
     */
    public final static class PhotoAdapter
        extends RecyclerView.Adapter
    {


        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;

        Resources resources;
        int photoFilesResId = R.array.
                Gallery160264_photo_index_files;
        String[] photoFiles;
        private int itemSize;


        private PhotoClickListener clickListener;
        public PhotoAdapter(Context context, int itemSize, PhotoClickListener _clickListener) {
            inflater = LayoutInflater.from(context);
            // getInstance supplies the loader that every bind uses to fetch thumbnail drawables.
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles =
                    resources.getStringArray(
                            photoFilesResId);
            this.itemSize = itemSize;

            this.clickListener = _clickListener;
        }
        @Override
        public final int getItemCount() {
            // The item count is the thumbnail array's length, so positions range from 0 to length
            // - 1.
            return photoFiles.length;
        }
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            ThumbnailHolder holder = (ThumbnailHolder) viewHolder;

            if(holder != null && holder.thumbnail != null){
                // Thumbnails are read from the same asset folder that getPhotoPath uses for the
                // full-size photos.
                String thumbnailPath =
                        "Gallery160264" + "/" +
                                "gallery_828331_685324_160264" + "/" +
                                photoFiles[position];
                ImageLoadCallback imageLoadCallback =
                        new ImageLoadCallback(holder.thumbnail, thumbnailPath);
                // The view is tagged with the path of the thumbnail being loaded. When
                // loadDrawable returns a drawable right away, it is shown at once and the tag is
                // cleared.
                holder.thumbnail.setTag(thumbnailPath);

                // When this returns null, the image is delivered later through imageLoadCallback,
                // which was given this view and path.
                BitmapDrawable thumbnail = imageLoader.loadDrawable(thumbnailPath, imageLoadCallback);
                if (thumbnail != null) {
                    holder.thumbnail.setImageDrawable(thumbnail);
                    holder.thumbnail.setTag(null);
                }
            }


        }
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated against the parent for correct layout parameters but not attached;
            // RecyclerView adds the view itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailHolder(v, itemSize, clickListener);
        }

        /**
         * Holds one cell's thumbnail view and passes taps and long presses on for the adapter
         * position it is bound to.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailHolder(View itemView, int itemSize, PhotoClickListener _clickListener)
                {
                    super(itemView);
                    this.clickListener = _clickListener;
                    itemView.setOnClickListener(this);

                    // A long-press menu is set up only when at least one of its actions is
                    // enabled; both flags are the outer class's static settings.
                    if(wallpaperEnabled || shareEnabled) {
                        itemView.setOnCreateContextMenuListener(this);
                    }

                    thumbnail = itemView.findViewById(R.id.thumbnail);
                    if (thumbnail != null) {
                        // Each thumbnail is forced to a square of itemSize pixels on each side.
                        thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                    }

                }
            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION while layout is pending,
                    // and that value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

                @Override
                public final void onCreateContextMenu(
                        ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // The position becomes each menu item's ID, and onContextItemSelected hands
                    // NO_POSITION to the superclass.
                    int position = getAdapterPosition();
                    menu.setHeaderTitle(R.string.photo_context_menu_title);
                    if (wallpaperEnabled) {

                        // Group 1 marks the wallpaper action in onContextItemSelected.
                        menu.add(1, position, 0,
                                R.string.photo_context_menu_wallpaper);

                    }
                    if (shareEnabled) {
                        // Group 3 marks the share action in onContextItemSelected.
                        menu.add(3, position, 0,
                                R.string.photo_context_menu_share);
                    }

                }



        }
    }

}
