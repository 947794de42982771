/*
 * Shows the photos bundled as app assets in a swipeable pager, with options to toggle captions,
 * share the current photo or set it as the wallpaper. Asset paths, titles and captions come from
 * three parallel string arrays indexed by page position, and the adapter keeps weak references to
 * live viewer fragments so that a caption toggle can reach them. Setting a wallpaper runs from a
 * menu item through a storage-permission check to one of two routes: stream the asset straight to
 * the wallpaper manager, or copy it into the public Pictures folder, register it with the media
 * store and open an attach-data chooser. A receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast when the system reports a wallpaper change while a direct set is
 * pending.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evnelia.flash.offline.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery160257_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    int selectedIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" extra of the
     * launching intent.
     */
    private boolean useIntentIndex = true;
    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable
     * delegates to it.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();


    /**
     * Computed once, when the activity object is constructed; it controls the wallpaper menu items
     * and is checked again at the start of setAsWallpaper.
     */
    private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareAllowed = true;
    private boolean captionsAllowed = true;
    /**
     * The same receiver object is registered in onCreate and unregistered in onDestroy, so the
     * field must stay final and single.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct setStream call and cleared on failure or when the receiver
     * reports the change, so the success toast appears once per request.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in declaration order, so captionsAllowed is already assigned here and
     * captions start visible unless saved state says otherwise.
     */
    private boolean captionsVisible = captionsAllowed;
    /**
     * Assigned 2 in ensureStoragePermission; onRequestPermissionsResult matches the literal 2, so
     * the two values must agree.
     */
    private int permissionRequestCode;

    /**
     * Null until onCreate assigns it, and onCreate does so before the pager adapter can create any
     * fragment that receives it.
     */
    private ImageLoader imageLoader = null;

    private Uri copyImageToPictures(int position, boolean asWallpaper)
    {
        String url = getPhotoAssetPath(position);
        if(url == "")
            return null;
        Uri urlUri = Uri.parse(url);
        if(urlUri == null)
            return null;
        String fileSegment = urlUri.getLastPathSegment();
        String baseName = fileSegment;
        // Takes everything from the last dot onward, so "sunset.png" gives ".png".
        String extension = fileSegment.substring(fileSegment.lastIndexOf("."));

        if(asWallpaper)
        {
            if (fileSegment == null || "".equals(fileSegment)) {
                baseName = "wallpaper";
                extension = ".jpg";
            } else {
                extension = fileSegment.substring(fileSegment.lastIndexOf("."));
                baseName = "wallpaper";
            }
        }
        else
        {
            if (fileSegment == null || "".equals(fileSegment)) {
                baseName = "image";
                extension = ".jpg";
            }
        }
        //Save File to the relevant place
        File dir;
        // FROYO and later use the public Pictures directory API; older builds build the same
        // "Pictures" path under the external storage root by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator+ "draw superhero steps by steps");
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "Pictures" + File.separator + "draw superhero steps by steps");
        }

        // Make sure the path directory exists.
        if (!dir.exists()) {
            // Make it, if it doesn't exist

            dir.mkdirs();
        }

        String storagePath = dir.getAbsolutePath();
        String fileUrl = null;

        if (storagePath != null)
        {
            // Picks the first free name in the folder, so an existing image is never overwritten.
            fileUrl = uniqueFileUrl(storagePath, baseName, extension);
        }
        Uri fileUri = null;
        File localFile = null;
        if(fileUrl != null) {
            fileUri = Uri.parse(fileUrl);
            if (fileUri != null)
                localFile = new File(fileUri.getPath());
        }
        if(localFile != null) {
            try {
                // openFd works only for assets stored uncompressed in the package; any other asset
                // throws IOException here and the catch block below runs.
                AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(url);
                copyAsset(assetDescriptor, localFile);

                // The scan broadcast gets the new file into the media store, where setAsWallpaper
                // then looks it up by its path.
                final Intent scanIntent =
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                sendBroadcast(scanIntent);

            } catch (IOException e) {
                e.printStackTrace();
                // Removes any partly written file before the failure toast is shown.
                localFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }


        return fileUri;

    }

    // create a unique file name

    private static String uniqueFileUrl(String path, String baseName, String extension) {

        // Tries baseName+extension first, then puts a growing counter before the extension until
        // no such file exists; with wallpaper.jpg and wallpaper1.jpg present the loop ends at
        // wallpaper2.jpg.
        String file = baseName + extension;

        File candidate = new File(path, file);
        int i = 0;
        while (candidate.exists()) {
            i++;
            file = baseName + i + extension;
            candidate = new File(path, file);
        }
        return "file://" + path + File.separator + file;
    }


    /**
     * Receives ACTION_WALLPAPER_CHANGED from the system; wallpaper changes made by anything else
     * while no request is pending are ignored because the flag is false.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if(wallpaperPending)
            {
                Toast.makeText(
                        context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG ).show();
                wallpaperPending = false;
            }
        }
    }


    /**
     * Builds one photo viewer fragment per position from the parallel resource arrays, and records
     * each fragment it instantiates in fragmentCache so the activity can update captions on pages
     * that are already alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Maps a position to a weak reference, so the cache never keeps a fragment alive; entries
         * are cleared but never removed, so a lookup can return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if(resources == null)
                return null;
            // The three arrays are indexed by the same position; getCount uses only the file
            // array, so titles and captions need at least as many entries as files.
            String[] fileNames = resources.getStringArray(R.array.Gallery160257_photo_files);
            String[] photoTitles = resources.getStringArray(R.array.Gallery160257_photo_titles);
            String[] photoCaptions = resources.getStringArray(R.array.Gallery160257_photo_captions);
            if(fileNames == null || photoTitles == null || photoCaptions == null)
                return null;
            // Uses the same asset folder prefix as getPhotoAssetPath, and passes the current
            // caption flag so a newly built page matches the toggle state.
            return PhotoViewerFragment.newInstance("Gallery160257/gallery_828331_685324_160257/" + fileNames[position], photoTitles[position],
                    photoCaptions[position], captionsVisible, imageLoader);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already attached at this position when there is
            // one and calls getItem only otherwise, so the cached entry always points at the live
            // instance.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> ref = fragmentCache.get(position);
                // Clears any older reference for this position before it is replaced.
                if(ref != null)
                    ref.clear();
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the reference after the superclass removes the fragment, so the caption loop
            // in onOptionsItemSelected skips pages that are gone.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentCache.get(position);
            if(ref != null)
                ref.clear();
        }

        @Override
        public final int getCount() {
            // The page count is the number of entries in the file array, looked up again on each
            // call.
            return getResources().getStringArray(R.array.Gallery160257_photo_files).length;
        }
    }

    /**
     * Writing into the public Pictures folder needs WRITE_EXTERNAL_STORAGE. With the permission
     * already granted, this goes straight to setAsWallpaper for the current page; otherwise the
     * request result continues in onRequestPermissionsResult under code 2.
     */
    private void ensureStoragePermission()
    {
        // Check if we have write permission
        permissionRequestCode = 2;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // The system asks for a rationale after the user has declined before; OK then issues
            // the request and Cancel drops the wallpaper action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Gallery160257_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                                return;
                        }
                    }
                };

                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);

            }

        }
        else
        {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    private void setFragmentCaptions(int position, boolean visible, boolean animate)
    {
        // Ignores positions outside the pager, such as position+1 passed by onPageScrolled while
        // on the last page.
        if(position < 0 || position >= pagerAdapter.getCount())
            return;
        // instantiateItem hands back the fragment the pager already holds for that position and
        // also refreshes its entry in fragmentCache.
        PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
        if(fragment != null)
        {
            fragment.setCaptionsVisible(visible, animate);
        }
    }

    /**
     * Copies the asset into dest in 8 KB chunks; read returns -1 at the end, and only the bytes
     * actually read are written, because the last chunk is usually partial. Every IOException,
     * including one raised while closing, is logged and rethrown, so copyImageToPictures can
     * delete the file.
     */
    private static void copyAsset(AssetFileDescriptor af, File dest)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int read;

            in = new BufferedInputStream(af.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns null when sharing is off or the index has no asset; otherwise an ACTION_SEND intent
     * for that photo, wrapped in a chooser titled with the share_using string.
     */
    private Intent createShareIntent(int index)
    {
        Intent result = null;
        if(shareAllowed)
        {
            if(shareAllowed)
            {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The MIME type is fixed to image/jpeg, whatever the asset's extension.
                shareIntent.setType("image/jpeg");

                String url = getPhotoAssetPath(index);
                if(url != "")
                {
                    // The stream Uri is the provider authority followed by the asset path, so the
                    // receiving app reads the photo through a content provider instead of a file.
                    Uri streamUri = Uri.parse("content://com.evnelia.flash.offline.provider.FileAssetProvider/" + url);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, streamUri);
                    result = shareIntent;
                }
            }
            if(result != null)
            {
                result = Intent.createChooser(result, getString(R.string.share_using));
            }
        }

        return result;
    }

    /**
     * Gives the full asset path for a valid index and an empty string for an out-of-range index or
     * an empty file entry; callers treat the empty result as no photo.
     */
    private String getPhotoAssetPath(int index)
    {
        String[] photoNames = getResources().getStringArray(R.array.Gallery160257_photo_files);
        if(index >= 0 && index < photoNames.length)
        {
            String photoFile = photoNames[index];
            if(photoFile != "")
            {
                return "Gallery160257/gallery_828331_685324_160257/" + photoFile;
            }
        }
        return "";
    }

    /**
     * Has two routes. Devices before GINGERBREAD without set-as support stream the asset straight
     * to the wallpaper manager. All others copy it into Pictures, find or create its media store
     * row and open an attach-data chooser, and fall back to the direct stream or
     * WallpaperSupport's fallback when no activity can handle that chooser.
     */
    private void setAsWallpaper(int index)
    {
        if(!wallpaperAllowed)
            return;

        boolean allowAssetWallpaper = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAs();
        if(allowAssetWallpaper)
        {
            // Set the asset directly as the wallpaper
            String url = getPhotoAssetPath(index);
            if(url != "")
            {
                try {
                    // The flag is raised before setStream so the change broadcast that follows
                    // produces the success toast.
                    wallpaperPending = true;
                    InputStream in = getResources().getAssets().open(url);
                    try {
                        WallpaperManager.getInstance(this).setStream(in);
                    } finally {
                        // Closes the asset stream in finally, so it is closed even when setStream
                        // throws.
                        in.close();
                    }
                    String screenTitle = getActivityTitleForAnalytics();
                    Analytics.logEvent(getActivityTypeForAnalytics(), "Set as wallpaper", url);
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

        if(wallpaperAllowed)
        {
            String url = getPhotoAssetPath(index);
            if(url == "")
                return;
            // Relies on the storage permission checked by ensureStoragePermission, since the copy
            // is written to public external storage.
            Uri localUri = copyImageToPictures(index, wallpaperAllowed);
            File localFile = new File(localUri.getPath());
            String imagePath = localFile.getAbsolutePath();
            String[] projection = new String[] { MediaStore.Images.Media._ID };
            // Looks up an existing media store row by absolute path so that repeated requests
            // reuse it; when there is none and the file exists, a new row holding just the path is
            // inserted.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ",
                new String[] {
                    imagePath
                }, null);
            Uri uri = null;
            if (cursor != null && cursor.moveToFirst())
            {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                // The content Uri is the external images Uri with the row id appended, e.g. id 42
                // gives .../images/media/42.
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            else if (localFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            // The cursor is closed on every route here, whether or not a row was found.
            if (cursor != null) cursor.close();
            if(uri != null)
            {
                Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                wallpaperIntent.setDataAndType(uri, "image/*");
                wallpaperIntent.putExtra("mimeType", "image/*");
                wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                String chooserTitle = getString(R.string.set_as_chooser_title);
                Intent chooser = Intent.createChooser(wallpaperIntent, chooserTitle);
                // NEW_TASK is added to the chooser intent that startActivity receives.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String screenTitle = getActivityTitleForAnalytics();
                Analytics.logEvent(getActivityTypeForAnalytics(), "Set picture as", url);
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    // When the chooser cannot be started, WallpaperSupport's fallback is used if
                    // present; otherwise the same direct-stream steps as the first route run here.
                    if (WallpaperSupport.hasFallback()) {
                        WallpaperSupport.showFallback(this);
                    }
                    else {
                        try {
                            if(url != "")
                            {
                                try {
                                    wallpaperPending = true;
                                    InputStream in = getResources().getAssets().open(url);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(in);
                                    } finally {
                                        in.close();
                                    }
                                    String fallbackScreenTitle = getActivityTitleForAnalytics();
                                    Analytics.logEvent(getActivityTypeForAnalytics(), "Set as wallpaper", url);
                                } catch (IOException streamError) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch(NullPointerException ex)
                        {

                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both the page at position and the next one can be on screen, so both are
        // synced to the caption flag without animation.
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {

        // Resets the pager's activeItem before syncing captions on the newly selected page.
        pager.activeItem = null;
        setFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
    

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery160257_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId()
    {
        // Swaps each of the two unpinned detail styles from the base class for its pinned
        // counterpart; any other style is returned unchanged.
        int baseOverridesResId = super.getDetailOverridesResId();

        if(baseOverridesResId == com.evnelia.flash.offline.R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        if(baseOverridesResId == com.evnelia.flash.offline.R.style.DetailOverrides_UnpinnedNoImage)
            return R.style.DetailOverrides_PinnedNoImage;
        return baseOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {

        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Reachability is decided by the shared helper under the "material" key.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids assigned in onCreateContextMenu: 1 for wallpaper and 3 for
     * share; group 2 is consumed with no action, and anything else goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item){
        boolean handled = false;
        int index = pager.getCurrentItem();
        if(index == -1)
            return super.onContextItemSelected(item);
        switch(item.getGroupId())
        {
            case 1:        //Wallpaper
                if(wallpaperAllowed){
                    // Wallpaper goes through the permission check first, and that check starts the
                    // wallpaper flow itself once access is granted.
                    ensureStoragePermission();
                }
                handled = true;
                break;
            case 2:
                handled = true;
                break;
            case 3:         //Share
                if(shareAllowed)
                {
                    Intent intent = createShareIntent(index);
                    if(intent != null)
                        startActivity(intent);
                }
                // The share case falls into default, which only breaks, so handled stays true.
                handled = true;
            default:
                break;
        }
        if(handled)
        {
            return true;
        }
        return super.onContextItemSelected(item);
    }


    /**
     * Order matters here: the saved caption flag and the image loader are set before the adapter
     * exists, so every fragment it builds sees them, and the receiver registered here is removed
     * in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery160257_activity_title);
        if(savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, captionsAllowed);
        imageLoader = ImageLoader.getInstance(this);


        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels with the screen density, e.g. a density of 2.0 gives a 32 px
        // gap between pages.
        final int PAGE_MARGIN = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(PAGE_MARGIN);
        pager.setAdapter(pagerAdapter);

        pager.setOnPageChangeListener(this);

        if(useIntentIndex)
        {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            int initialIndex = -1;
            if(bundle != null)
            {
                // A missing extra or a value of -1 leaves the pager on its first page.
                initialIndex = bundle.getInt("index_position", -1);
            }
            if(initialIndex != -1)
                pager.setCurrentItem(initialIndex, false);
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // The same ad load runs again in onDelayedAdLoad.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.contentAdUnit);

    }


    /**
     * The group ids 1 and 3 given here are what onContextItemSelected switches on; each item is
     * added only when its feature flag is on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(wallpaperAllowed) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if(shareAllowed)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Items for disabled features are removed from the inflated menu; share is added in code
        // under R.id.share, so onOptionsItemSelected handles it like an inflated item.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if(menu != null)
        {
            if(!captionsAllowed)
                menu.removeItem(R.id.captions);

            if(!wallpaperAllowed)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        MenuItem share = null;
        if(shareAllowed)
        {
            share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(share != null)
            {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(share != null)
                {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.contentAdUnit);

    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch(item.getItemId())
        {
            case R.id.share:
            {
                Intent intent = createShareIntent(pager.getCurrentItem());
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.captions:
            {
                // Flips the shared flag first, so fragments that getItem builds later also pick up
                // the new state.
                captionsVisible = !captionsVisible;
                int current = pager.getCurrentItem();

                // Only the visible page animates; the loop below updates the other pages that are
                // still alive at once, without animation.
                setFragmentCaptions(current, captionsVisible, true);
                // Walks every position but acts only where a weak reference still holds a
                // fragment, since destroyed pages read the flag when they are rebuilt.
                for(int index = 0; index < pagerAdapter.getCount(); index++)
                {
                    // Only update fragments that are already cached
                    Fragment cached = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(index);
                    if(ref != null)
                        cached = ref.get();
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if(index != current && fragment != null )
                        fragment.setCaptionsVisible(captionsVisible, false);
                }
                handled = true;
                break;
            }
            case R.id.set_as_wallpaper:
                // Goes through the storage-permission check, which runs setAsWallpaper itself when
                // access is already granted.
                ensureStoragePermission();

                handled = true;
                break;
        }
        if(handled)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 comes from ensureStoragePermission; when access is granted the wallpaper flow
            // resumes for the page now shown, a denial ends it silently, and any other code goes
            // to the superclass.
            case 2: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());

                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // Uses the key written in onSaveInstanceState and falls back to captionsAllowed when
            // that key is absent.
            captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, captionsAllowed);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Shared by onSaveInstanceState, onCreate and onRestoreInstanceState, so the caption state is
     * written and read under one name.
     */
    private static final String CAPTION_STATE_KEY = "CaptionState";
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(outState != null)
        {
            outState.putBoolean(CAPTION_STATE_KEY, captionsVisible);
        }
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
        // The layout must contain the R.id.pager and R.id.contentAdLayout views that onCreate and
        // onDelayedAdLoad look up.
        setContentView(R.layout.photo_main);
    }

}
