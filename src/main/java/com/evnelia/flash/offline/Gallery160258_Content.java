/*
 * Shows a swipeable pager of photos bundled as app assets, each page built from three parallel
 * string arrays of file names, titles and captions, and lets the user toggle captions, share the
 * current photo or use it as wallpaper. Sharing sends an ACTION_SEND intent with a content URI
 * under the app's asset provider. Set-as first checks the storage permission, then either streams
 * the asset straight into WallpaperManager or copies it to the public Pictures folder, finds or
 * inserts its MediaStore row and offers that URI through an ACTION_ATTACH_DATA chooser. Caption
 * visibility lives in captionsShown, is saved under "CaptionState" and is pushed to live pages
 * through the adapter's weak-reference map.
 */
package com.evnelia.flash.offline;

import android.Manifest.permission;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Pages through the gallery's photo assets, with options to share a photo or
 * set it as wallpaper.
 */

public class Gallery160258_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoViewPager pager;
    PhotoPagerAdapter photoAdapter;
    int pendingIndex = -1;
    /**
     * When true, onCreate jumps the pager to the page given by the "index_position" intent extra.
     */
    private boolean scrollToIndexOnCreate = true;
    /**
     * Computed once when the activity is constructed; it gates the options menu item, the context
     * menu entry and all of setPhotoAs.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Final so the same receiver instance registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or when the
     * change broadcast arrives, so only wallpaper changes started from here raise the success
     * toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Initial value only; onCreate overwrites it from saved state (default true) or
     * captionsEnabled, and createPhotoFragment hands the current value to each new page.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Assigned in onCreate before the adapter is attached, so every fragment built by getItem
     * receives the loader obtained there.
     */
    private ImageLoader imageLoader = null;


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery160258_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }
    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable asks
     * it about the "material" parent.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }



    /**
     * Swaps the two unpinned detail styles returned by the superclass for their pinned
     * counterparts; any other style id is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // onCreate also loads an ad into the same contentAdLayout view; this call repeats the load
        // when the superclass signals a delayed load.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.contentAdUnit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Inner class, so it reads and clears the activity's wallpaperPending flag; wallpaper changes
     * made while the flag is false produce no toast.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri exportPhoto(int pos, boolean asWallpaper) {
        String assetName = getPhotoPath(pos);

        if (assetName != "") {
            Uri photoUri = Uri.parse(assetName);
            if (photoUri != null) {
                String lastSegment = photoUri.getLastPathSegment();
                // Keeps the text from the last dot onward, dot included: "flower.png" gives
                // ".png".
                String ext = lastSegment.substring(lastSegment.lastIndexOf("."));
                String name;
                if (asWallpaper) {
                    if (lastSegment != null && !"".equals(lastSegment)) {
                        name = "wallpaper";
                        ext = lastSegment.substring(lastSegment.lastIndexOf("."));
                    } else {
                        name = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (lastSegment != null && !"".equals(lastSegment)) {
                        name = lastSegment;
                    } else {
                        name = "image";
                        ext = ".jpg";
                    }
                }

                String fileUri;

                File photoFolder;
                // From FROYO on the platform supplies the public Pictures directory; older builds
                // assemble the same "Pictures" path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    photoFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "draw superhero steps by steps");
                } else {
                    photoFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "draw superhero steps by steps");
                }

                if (!photoFolder.exists()) {
                    // mkdirs also creates any missing parent directories; its result is not
                    // checked, so a failure shows up later as an IOException from the copy.
                    photoFolder.mkdirs();
                }

                String photoFolderPath = photoFolder.getAbsolutePath();
                if (photoFolderPath != null) {
                    // Picks a name that no existing file in the folder uses, so an earlier export
                    // is never overwritten.
                    fileUri = uniqueFileUri(photoFolderPath, name, ext);
                } else {
                    fileUri = null;
                }

                Uri imageUri = null;
                if (fileUri != null) {
                    imageUri = Uri.parse(fileUri);

                    File imageFile = null;
                    if (imageUri != null) {
                        imageFile = new File(imageUri.getPath());
                    }

                    if (imageFile != null) {
                        // On an IOException the partly written file is deleted and a failure toast
                        // shown, but imageUri is still returned to the caller.
                        try {
                            AssetFileDescriptor photoAsset = getResources().getAssets().openFd(assetName);

                            // Copy the asset out to a file on external storage.
                            copyAssetToFile(photoAsset, imageFile);

                            // Ask the media manager to scan the photo
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                        } catch (IOException e) {
                            e.printStackTrace();
                            imageFile.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                return imageUri;
            }
        }

        return null;
    }

    private static String uniqueFileUri(String parentDir, String baseFileName, String ext) {
        String fileName = baseFileName + ext;
        File saveFile = new File(parentDir, fileName);
        int i = 0;
        while (saveFile.exists()) {
            fileName = baseFileName + String.valueOf(++i) + ext;
            saveFile = new File(parentDir, fileName);
        }
        return "file://" + parentDir + File.separator + fileName;
    }

    /**
     * Copies the asset in 8 KB chunks through buffered streams and closes both streams in finally.
     * Copy errors are logged and rethrown to exportPhoto; an IOException thrown while closing is
     * also rethrown and replaces any exception from the copy.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File fileToWriteTo) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int read;
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(fileToWriteTo));
            // read returns -1 at end of stream, and only the bytes actually read are written, so a
            // final partial chunk is not padded.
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
     * Ends in setPhotoAs immediately when write access is already granted; otherwise it asks for
     * the permission, directly or after a rationale dialog, and onRequestPermissionsResult
     * finishes the job.
     */
    private void requestSetCurrentPhoto() {
        // Must match the literal 2 tested in onRequestPermissionsResult, since that is how the
        // permission result is routed back here.
        storagePermissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // True when the user denied the permission before without choosing not to be asked
            // again, so an explanation dialog comes first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
                // Show a dialog if the user had previously denied this permission, asking them
                // to grant access to the file.
                String dialogMessage = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Ok clicked
                                ActivityCompat.requestPermissions(Gallery160258_Content.this,
                                        new String[]{permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Cancel clicked
                        }
                    }
                };
                // The same listener serves both buttons; only the positive button goes on to
                // request the permission, and cancel simply dismisses.
                new AlertDialog.Builder(this)
                        .setMessage(dialogMessage)
                        .setPositiveButton(android.R.string.ok, dialogListener)
                        .setNegativeButton(android.R.string.cancel, dialogListener)
                        .create()
                        .show();


            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission.WRITE_EXTERNAL_STORAGE},
                        storagePermissionRequestCode);
            }
        } else {
            // Uses the page showing now, not a stored position.
            int currentIndex = pager.getCurrentItem();
            setPhotoAs(currentIndex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this activity's storage request is handled here; every other request code goes to
        // the superclass.
        if (requestCode == 2) {
            // A denial does nothing further, so the user has to choose the menu item again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // If request is cancelled, the result arrays are empty.
                int currentIndex = pager.getCurrentItem();
                setPhotoAs(currentIndex);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Ignores indexes outside 0 to getCount()-1, which lets onPageScrolled pass position + 1 on
     * the last page. instantiateItem returns the fragment the FragmentStatePagerAdapter already
     * holds for that index or creates one through getItem, and the override below also records it
     * in fragmentRefs.
     */
    private void refreshFragment(int index, boolean captions, boolean rebind) {
        if (index >= 0 && index < photoAdapter.getCount()) {
            PhotoViewerFragment photoFragment = (PhotoViewerFragment) photoAdapter.instantiateItem(pager, index);
            if (photoFragment != null) {
                photoFragment.setCaptionsVisible(captions, rebind);
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps page position to the fragment last instantiated there. Weak references keep the map
         * from holding destroyed pages alive; the caption toggle in onOptionsItemSelected walks
         * this map.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry stays in the map but its reference is cleared, so get() returns null and
            // the caption loop skips that position.
            WeakReference<Fragment> oldFragment = fragmentRefs.get(position);
            if (oldFragment != null) {
                oldFragment.clear();
            }
        }

        @Override
        public final int getCount() {
            Resources resources = getResources();
            // The page count follows the file array alone; getItem indexes the title and caption
            // arrays with the same position, so those arrays need at least as many entries.
            return resources.getStringArray(R.array.Gallery160258_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFilesArray = resources.getStringArray(R.array.Gallery160258_photo_files);
                String[] photoTitleArray = resources.getStringArray(R.array.Gallery160258_photo_titles);
                String[] photoCaptionArray = resources.getStringArray(R.array.Gallery160258_photo_captions);
                if (photoFilesArray != null && photoTitleArray != null && photoCaptionArray != null) {
                    // Same folder prefix that getPhotoPath uses, so the fragment, sharing and
                    // wallpaper code all name the same asset.
                    String photoAssetFilePath = "Gallery160258/gallery_828331_685324_160258/" + photoFilesArray[position];
                    return createPhotoFragment(photoAssetFilePath, photoTitleArray[position], photoCaptionArray[position]);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                // Clears any reference left from an earlier instantiation at this position before
                // storing the new one.
                WeakReference<Fragment> oldFrag = fragmentRefs.get(position);
                if (oldFrag != null) {
                    oldFrag.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
            }
            return fragment;
        }
    }

    /**
     * Wraps the share intent in a chooser titled with share_using. Returns null when sharing is
     * off or buildUriShareIntent finds no photo for the position.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = shareEnabled ? buildUriShareIntent(position) : null;
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Points EXTRA_STREAM at the app's FileAssetProvider authority followed by the asset path, so
     * the receiving app reads the photo through that provider and no file is copied. The type is
     * always "image/jpeg", whatever the file's extension.
     */
    private Intent buildUriShareIntent(int position) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        String photoPath = getPhotoPath(position);

        if (photoPath != "") {
            Uri imageUri = Uri.parse("content://com.evnelia.flash.offline.provider.FileAssetProvider/" + photoPath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            return shareIntent;
        }

        return null;
    }

    /**
     * Returns the folder prefix plus the file name for a valid position, or "" when the position
     * is out of range or the array entry is empty; every caller tests the result against "".
     */
    private String getPhotoPath(int position) {
        Resources resources = getResources();
        String[] photoFilesArray = resources.getStringArray(R.array.Gallery160258_photo_files);

        if ((position >= 0 && position < photoFilesArray.length) && (photoFilesArray[position] != "")) {
                return "Gallery160258/gallery_828331_685324_160258/" + photoFilesArray[position];
        }

        return "";
    }

    /**
     * Does nothing unless wallpaper support is on. Below GINGERBREAD, when
     * WallpaperSupport.supportsSetAs() is false, it streams the asset straight into
     * WallpaperManager; in every other case it exports the photo, obtains a MediaStore URI for it
     * and offers an ACTION_ATTACH_DATA chooser, falling back to a direct set only when no activity
     * handles that chooser.
     */
    private void setPhotoAs(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAs()) {
                String assetName = getPhotoPath(position);
                if (assetName != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast finds it true
                        // and shows the success toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetName);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Photo", "Set as wallpaper", assetName);
                    } catch (IOException e) {
                        // Cleared so a later wallpaper change from another source does not show
                        // the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                String assetName = getPhotoPath(position);
                if (assetName != "") {
                    // wallpaperEnabled is true on this path, so the exported copy is named
                    // "wallpaper" plus the asset's extension.
                    Uri uri = exportPhoto(position, wallpaperEnabled);

                    Uri mediaManagerImageUri = null;
                    File file = new File(uri.getPath());
                    String filePath = file.getAbsolutePath();

                    ContentResolver contentResolver = getContentResolver();
                    String[] projection = new String[] { MediaStore.Images.Media._ID  };
                    // Looks up a MediaStore row whose DATA column equals the exported file's path.
                    // The scan requested by exportPhoto may not have finished yet, so when no row
                    // is found and the file exists a row is inserted directly.
                    String selection = MediaStore.Images.Media.DATA + "=? ";
                    String[] selectionArgs = new String[] { filePath };

                    Cursor imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                    if (imageCursor != null && imageCursor.moveToFirst()) {
                        int id = imageCursor.getInt (imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                        mediaManagerImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        mediaManagerImageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // Closed whether or not a row was found; a null cursor from the query is
                    // tolerated.
                    if (imageCursor != null) imageCursor.close();

                    if (mediaManagerImageUri != null) {
                        String mimeType = "image/*";
                        // ATTACH_DATA lets the user choose which app uses the image, for example
                        // as wallpaper or a contact photo. The "mimeType" extra repeats the type
                        // for handlers that read it from extras, and the flags grant the chosen
                        // app access to the URI.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(mediaManagerImageUri, mimeType);
                        intent.putExtra("mimeType", mimeType);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent setAsIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK starts the chooser in its own task.
                        setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Photo", "Set picture as", assetName);

                        try {
                            startActivity(setAsIntent);
                        } catch (ActivityNotFoundException e) {
                            // WallpaperSupport decides whether its own fallback is shown; only
                            // when it has none does the code below set the wallpaper itself.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                            } else {
                                // No activity handles "set as", so set the wallpaper directly.
                                try {
                                    try {
                                        wallpaperPending = true;
                                        InputStream stream = getResources().getAssets().open(assetName);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        Analytics.logEvent("Photo", "Set as wallpaper", assetName);
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                } catch (NullPointerException npe) {
                                    // Ignored.
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The fragment receives a snapshot of captionsShown; later toggles reach live pages through
     * setCaptionsVisible.
     */
    private Fragment createPhotoFragment(String assetName, String title, String caption) {
        return PhotoViewerFragment.newInstance(assetName, title, caption, captionsShown, imageLoader);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Group ids here are what onContextItemSelected switches on: 1 for set-as and 3 for share.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery160258_activity_title);
        // Saved state takes priority, defaulting to true when the key is missing; a fresh launch
        // uses captionsEnabled.
        captionsShown = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

        imageLoader = ImageLoader.getInstance(this);

        // Registered before any set-as can run, so the broadcast that follows a direct set is
        // caught; onDestroy unregisters it.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at density 2.0 that is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(photoAdapter);
        // The activity receives scroll and selection callbacks, which refresh captions on the
        // pages coming into view.
        pager.setOnPageChangeListener(this);

        if (scrollToIndexOnCreate) {
            Bundle extras = getIntent().getExtras();
            int indexPosition = -1;
            if (extras != null) {
                indexPosition = extras.getInt("index_position", -1);
            }
            // An index of -1, the default when the extra is missing, leaves the pager on page 0;
            // the false argument makes the jump without a smooth scroll.
            if (indexPosition != -1) {
                boolean performPageSelectedCallbacks = false;
                pager.setCurrentItem(indexPosition, performPageSelectedCallbacks);
            }
        }

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.contentAdUnit);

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
    protected void setContentView() {
        // The layout must provide the R.id.pager and R.id.contentAdLayout views that onCreate and
        // onDelayedAdLoad look up.
        setContentView(R.layout.photo_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Items for disabled features are removed after inflation rather than hidden.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added in code with id R.id.share, the id onOptionsItemSelected
            // handles, and is always shown as a toolbar action with an icon.
            MenuItem shareAction = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (shareAction != null) {
                shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareAction != null) {
                    shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareAction.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Set to 2 in requestSetCurrentPhoto and passed to requestPermissions.
     */
    private int storagePermissionRequestCode;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared state first so the current page and every other live page
                // receive the new value.
                captionsShown = !captionsShown;
                int curIndex = pager.getCurrentItem();
                // Only the page in view is refreshed with true as the second argument; other live
                // pages get false.
                refreshFragment(curIndex, captionsShown, true);
                // rebind all other fragments that are still alive
                for (int i = 0; i < photoAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> fragmentRef = photoAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (i != curIndex && photoFragment != null) {
                        photoFragment.setCaptionsVisible(captionsShown, false);
                    }
                }
                return true;
            case R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                startActivity(shareIntent);

                return true;
            // Goes through the permission check instead of calling setPhotoAs directly.
            case R.id.set_as_wallpaper:
                requestSetCurrentPhoto();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();
        if (position != -1) {
            // Context items are dispatched by group id, the first argument given to menu.add in
            // onCreateContextMenu.
            switch (item.getGroupId()) {
                case 1:
                    // set as
                    if (wallpaperEnabled) {
                        requestSetCurrentPhoto();
                    }
                    return true;
                // onCreateContextMenu never adds group 2, so this case only consumes such an item
                // without acting.
                case 2:
                    // show/hide captions
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Read back under the same key in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Set before calling super, so the value is already in place while the superclass
            // restores saved state.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Refreshes captions on the page at position and on the one after it. refreshFragment
        // ignores position + 1 when it is past the last page.
        refreshFragment(position, captionsShown, false);
        refreshFragment(position + 1, captionsShown, false);
    }

    /**
     * Called when a page becomes the selected one; it clears the pager's active item and refreshes
     * captions on the new page.
     */
    @Override
    public final void onPageSelected(int position) {
        pager.activeItem = null;
        // Passes false as the second argument, as onPageScrolled does; only the caption toggle
        // passes true, and only for the current page.
        refreshFragment(position, captionsShown, false);
    }
}
