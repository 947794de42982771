/*
 * Shows images bundled as app assets in a grid or list, and lets the user open, share or set one
 * as a wallpaper. onCreate sizes square cells from the display and builds PhotoIndexAdapter, whose
 * view holders send taps to onItemClick and long-press menus to onContextItemSelected. The set-as
 * action needs external storage write permission: the chosen position waits in pendingItemId until
 * setPhotoAs runs, directly or from onRequestPermissionsResult. setPhotoAs copies the asset to
 * shared Pictures storage, finds or adds its media store row and offers it to other apps. When the
 * wallpaper is written directly, wallpaperPending stays true until WallpaperChangeReceiver sees
 * the change broadcast and shows a success toast.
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

public class Gallery160266 extends AndromoActivity implements PhotoClickListener {
    /**
     * Static and always true here; it gates the share menu entry and, with canSetWallpaper,
     * whether a thumbnail gets a context menu at all.
     */
    private static boolean canShare = true;
    /**
     * Computed once when the class loads; when false, the wallpaper menu entry is never added and
     * setPhotoAs returns at once.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    PhotoIndexAdapter adapter;
    /**
     * -1 means not yet resolved; onCreate then fills it from GalleryIdHelper.
     */
    int galleryId = -1;
    /**
     * Side length in pixels of each square thumbnail, set in onCreate so that spanCount cells fill
     * the display width.
     */
    private int itemSize = 0;
    /**
     * 1 selects a grid with padding decoration; 0 or any other value selects a plain vertical
     * list.
     */
    private int layoutMode = 1;
    /**
     * Set to 2 before a permission request, so the result reaches case 2 of
     * onRequestPermissionsResult, including requests made from the rationale dialog.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo whose set-as action waits for the storage permission result.
     */
    private int pendingItemId;
    protected RecyclerView recyclerView;
    private int selectedIndex = -1;
    private int spanCount = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * True only between a direct WallpaperManager write and the next wallpaper-changed broadcast,
     * or until that write fails.
     */
    private boolean wallpaperPending = false;
    protected RecyclerView.LayoutManager layoutManager;

    public Gallery160266() {
    }

    private Uri exportPhotoToStorage(int pos, boolean asWallpaper) {
        File wallpaperFile;
        Uri wallpaperUri = null;
        String photoPath = this.getPhotoPath(pos);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String assetName = assetUri.getLastPathSegment();
                // The extension keeps its dot, so "cat.png" gives ".png".
                String extension = assetName.substring(assetName.lastIndexOf("."));
                String baseName = assetName;
                if (asWallpaper) {
                    if (assetName != null && !"".equals(assetName)) {
                        extension = assetName.substring(assetName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (assetName == null || "".equals(assetName)) {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }
                // On API 8 and later the public Pictures directory comes from the platform; older
                // versions build the same path by hand from the storage root.
                File targetPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "draw superhero steps by steps") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "draw superhero steps by steps");
                if (!targetPath.exists()) {
                    targetPath.mkdirs();
                }
                String uniqueUri = targetPath.getAbsolutePath();
                if (uniqueUri != null) {
                    uniqueUri = Gallery160266.uniqueFileUri(uniqueUri, baseName, extension);
                }
                if (uniqueUri != null) {
                    wallpaperUri = Uri.parse(uniqueUri);
                }
                wallpaperFile = wallpaperUri != null ? new File(wallpaperUri.getPath()) : null;
                if (wallpaperFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package; for
                        // others it throws FileNotFoundException, which lands in the IOException
                        // handler below.
                        Gallery160266.copyAssetToFile(this.getResources().getAssets().openFd(photoPath), wallpaperFile);
                        // The scan broadcast lets the media store index the file; setPhotoAs later
                        // looks the file up there by its path.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri));
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        // The partial file is removed but the Uri is still returned; setPhotoAs
                        // then finds no media row and no file and stops without offering anything.
                        wallpaperFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return wallpaperUri;
            }
        }
        return null;
    }

    // Appends a counter to the base name until no file of that name exists in the directory.
    private static String uniqueFileUri(String dirPath, String baseName, String extension) {
        String fileName = baseName + extension;
        File uniqueFile = new File(dirPath, fileName);
        int index = 0;
        // The counter goes between base and extension: if wallpaper.jpg and wallpaper1.jpg exist,
        // the loop tries wallpaper1.jpg and then wallpaper2.jpg and returns that one.
        while (uniqueFile.exists()) {
            fileName = baseName + ++index + extension;
            uniqueFile = new File(dirPath, fileName);
        }
        return "file://" + dirPath + File.separator + fileName;
    }

    /**
     * Streams the asset's bytes into outputFile in 8 KB chunks, overwriting any existing content;
     * on any failure it closes what was opened and rethrows.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outputFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        catch (Throwable e) {
            if (e instanceof IOException) {
                e.printStackTrace();
            }
            // close whatever was opened before passing the failure on
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException closeError) {
                closeError.printStackTrace();
                throw closeError;
            }
            throw e;
        }
        try {
            // Closing out flushes the buffered stream; without it, the last buffered bytes would
            // never reach the file.
            in.close();
            out.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Maps a position to an asset path by taking the file name from the string array and prefixing
     * the gallery's asset folder. An empty entry yields "", which every caller treats as nothing
     * to do. The index must be inside the array. Thumbnails come from a separate array, so the two
     * must list photos in the same order.
     */
    private String getPhotoPath(int photoIndex) {
        String[] photos = this.getResources().getStringArray(R.array.Gallery160266_photo_files);
        if (!"".equals(photos[photoIndex])) {
            return "Gallery160266/gallery_828331_685324_160266/" + photos[photoIndex];
        }
        return "";
    }

    /**
     * Two routes: on API 9 and later, or when WallpaperSupport allows it, the image is exported
     * and offered through a set-as chooser. Otherwise, or when no app handles the chooser and no
     * fallback exists, the asset stream is written straight to the wallpaper.
     */
    private void setPhotoAs(int photoIndex) {
        if (!canSetWallpaper) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsSetAs()) {
            Uri wallpaperUri;
            if (!canSetWallpaper) return;
            String photoPath = this.getPhotoPath(photoIndex);
            if (photoPath == "") return;
            // canSetWallpaper is known to be true here, so the export is always named as a
            // wallpaper file.
            Uri exportedUri = this.exportPhotoToStorage(photoIndex, canSetWallpaper);
            File wallpaperFile = new File(exportedUri.getPath());
            String wallpaperPath = wallpaperFile.getAbsolutePath();
            // Looks up the media store row whose _data column equals the exported file's absolute
            // path, to get a content Uri that other apps can open.
            Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{wallpaperPath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (wallpaperFile.exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", wallpaperPath);
                wallpaperUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                wallpaperUri = null;
            }
            if (cursor != null) cursor.close();
            if (wallpaperUri != null) {
                // ACTION_ATTACH_DATA lets the user pick any app that can use an image, for example
                // as wallpaper or contact photo.
                Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                wallpaperIntent.setDataAndType(wallpaperUri, "image/*");
                wallpaperIntent.putExtra("mimeType", "image/*");
                // Read and write URI permissions are granted,
                // so the chosen app can open the content URI.
                wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(wallpaperIntent, this.getString(R.string.set_as_chooser_title));
                // NEW_TASK lets the chosen app start in its own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.getActivityTitleForAnalytics();
                Analytics.logEvent("Photo", "Set picture as", photoPath);
                try {
                    this.startActivity(chooser);
                    return;
                }
                catch (ActivityNotFoundException e) {
                    // Reached when no activity can handle the chooser; a fallback from
                    // WallpaperSupport takes priority over a direct write.
                    if (WallpaperSupport.hasFallback()) {
                        WallpaperSupport.showFallback(this);
                        return;
                    }
                    try {
                        if (photoPath != "") {
                            try {
                                // The flag is set before the write, so the wallpaper-changed
                                // broadcast that the write triggers finds it true and shows the
                                // success toast.
                                this.wallpaperPending = true;
                                InputStream wallpaperStream = this.getResources().getAssets().open(photoPath);
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                try {
                                    wallpaperManager.setStream(wallpaperStream);
                                }
                                finally {
                                    wallpaperStream.close();
                                }
                                this.getActivityTitleForAnalytics();
                                Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
                                return;
                            }
                            catch (IOException wallpaperError) {
                                this.wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                        return;
                    }
                    catch (NullPointerException npe) {
                        return;
                    }
                }
            } else {
                return;
            }
        }
        // Older devices without the chooser set the wallpaper directly.
        String photoPath = this.getPhotoPath(photoIndex);
        if (photoPath == "") return;
        try {
            // Same direct write as in the chooser fallback, including the flag set before the
            // write.
            this.wallpaperPending = true;
            InputStream wallpaperStream = this.getResources().getAssets().open(photoPath);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            try {
                wallpaperManager.setStream(wallpaperStream);
            }
            finally {
                wallpaperStream.close();
            }
            this.getActivityTitleForAnalytics();
            Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
        }
        catch (IOException e) {
            this.wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onItemClick(int position) {
        try {
            Class<?> contentClass = Class.forName("com.evnelia.flash.offline.Gallery160266_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.open(this, intent);
        }
        catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery160266_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent is left to the shared NavigationHelper, with the "material"
        // argument.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        block9: {
            int itemId = menuItem.getItemId();
            if (itemId == RecyclerView.NO_POSITION) break block9;
            boolean handled = true;
            switch (menuItem.getGroupId()) {
                default: {
                    return super.onContextItemSelected(menuItem);
                }
                case 1: {
                    if (!canSetWallpaper) break;
                    // The code and position are stored first, because the permission result
                    // arrives later in onRequestPermissionsResult, which reads both.
                    this.permissionRequestCode = 2;
                    this.pendingItemId = itemId;
                    // When the permission is already granted, the set-as
                    // flow runs immediately without a request.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When the user declined before, a dialog explains the need first; only
                        // its OK button starts the request.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String rationale = this.getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){

                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Only OK leads to the permission
                                    // request, and Cancel just closes the dialog.
                                    if (which != DialogInterface.BUTTON_POSITIVE) {
                                        return;
                                    }
                                    ActivityCompat.requestPermissions(Gallery160266.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery160266.this.permissionRequestCode);
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                            break;
                        }
                        // First request, made without a rationale; the literal 2 matches
                        // permissionRequestCode set above.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        break;
                    }
                    this.setPhotoAs(this.pendingItemId);
                    break;
                }
                case 3: {
                    if (!canShare) break;
                    Intent chooserIntent = null;
                    if (canShare) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        String photoPath = this.getPhotoPath(itemId);
                        if (photoPath != "") {
                            // The share target gets a content Uri served by the app's
                            // FileAssetProvider with the asset path appended, so the image is read
                            // from assets without first being copied. Every image is declared as
                            // image/jpeg.
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.evnelia.flash.offline.provider.FileAssetProvider" + "/" + photoPath));
                            chooserIntent = Intent.createChooser(sendIntent, this.getString(R.string.share_using));
                        }
                    }
                    if (chooserIntent == null) break;
                    this.startActivity(chooserIntent);
                    break;
                }
                case 2: {
                    break;
                }
            }
            return handled;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, filter);
        if (this.galleryId == -1) {
            this.galleryId = GalleryIdHelper.getGalleryId(this);
        }
        this.setToolbarTitle(R.string.Gallery160266_activity_title);
        this.recyclerView = this.findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Cells start at a third of the shorter display side, and the span count is rounded up
            // so that cells fill the width exactly. For a 1000x1800 display: min(333, 600) = 333,
            // 1000 / 333 = 3, but 1000 / 333.0 is about 3.003, so spanCount becomes 4 and itemSize
            // 1000 / 4 = 250. For 1080x1920: 360, exactly 3 spans, itemSize 360.
            this.itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.spanCount = display.getWidth() / this.itemSize;
            if ((double)this.spanCount < (double)display.getWidth() / (double)this.itemSize) {
                ++this.spanCount;
            }
            this.itemSize = display.getWidth() / this.spanCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutMode) {
                default: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    this.layoutManager = new GridLayoutManager(this, this.spanCount);
                    break;
                }
                case 0: {
                    this.layoutManager = new LinearLayoutManager(this);
                }
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            // The activity itself is the click listener, so a thumbnail tap calls onItemClick with
            // the holder's position.
            this.adapter = new PhotoIndexAdapter(this, this.itemSize, this);
            RecyclerView.ItemDecoration itemDecoration = null;
            if (this.layoutMode == 1) {
                // Only the grid gets padding between cells.
                itemDecoration = new PaddingItemDecoration(this, 4.0f);
            }
            if (itemDecoration != null) {
                this.recyclerView.addItemDecoration(itemDecoration);
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // The ad goes into the layout's contentAdLayout container; onDelayedAdLoad loads into the
        // same one.
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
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
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 2: {
                // An empty result array means the request was interrupted. Only a grant for
                // the first permission continues the pending set-as.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) break;
                // pendingItemId still holds the position stored in onContextItemSelected before
                // the request.
                this.setPhotoAs(this.pendingItemId);
            }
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
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * Supplies one square thumbnail per entry of the index file array, loading images through the
     * shared ImageLoader with the same asset folder prefix that getPhotoPath uses.
     */
    public static final class PhotoIndexAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ImageLoader imageLoader = null;
        private int itemSize;
        private PhotoClickListener clickListener;
        private final LayoutInflater inflater;
        int fileListResId = R.array.Gallery160266_photo_index_files;
        String[] photoFiles;
        Resources resources;

        public PhotoIndexAdapter(Context context, int itemSize, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.fileListResId);
            this.itemSize = itemSize;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BitmapDrawable img;
            PhotoViewHolder pvh = (PhotoViewHolder)holder;
            if (pvh == null || pvh.thumbnail == null) {
                return;
            }
            // The view's tag is set to the path before the load is requested. When a drawable
            // comes back at once, it is shown directly and the tag is cleared; otherwise the load
            // callback, given the same view and path, deals with the result.
            String photoPath = "Gallery160266/gallery_828331_685324_160266/" + this.photoFiles[position];
            ImageLoadCallback loadCallback = new ImageLoadCallback(pvh.thumbnail, photoPath);
            pvh.thumbnail.setTag(photoPath);
            if ((img = this.imageLoader.loadDrawable(photoPath, loadCallback)) != null) {
                pvh.thumbnail.setImageDrawable(img);
                pvh.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same cell size and click listener from the adapter.
            return new PhotoViewHolder(v, this.itemSize, this.clickListener);
        }

        /**
         * Wraps one grid entry: a tap goes to the click listener, and a long press builds the
         * context menu for that position.
         */
        public static final class PhotoViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener,
        View.OnCreateContextMenuListener {
            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View v, int size, PhotoClickListener clickListener) {
                super(v);
                this.clickListener = clickListener;
                v.setOnClickListener(this);
                // The context menu is only attached when at least one of its actions is enabled,
                // so a long press does nothing otherwise.
                if (canSetWallpaper || canShare) {
                    v.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = v.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces the thumbnail to a square of the size computed in onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View v) {
                if (this.clickListener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while the item is being laid out
                    // or removed; the value is passed on unchanged.
                    int position = this.getAdapterPosition();
                    this.clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is stored as the menu item id, and the group id (1 wallpaper, 3
                // share) tells onContextItemSelected which action was picked.
                int itemId = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, itemId, 0, R.string.photo_context_menu_share);
                }
            }
        }

    }

    private final class WallpaperChangeReceiver
    extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery160266.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery160266.this.wallpaperPending = false;
            }
        }
    }

}
