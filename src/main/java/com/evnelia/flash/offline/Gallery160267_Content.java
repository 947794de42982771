/*
 * Shows a swipeable pager of photos that ship as app assets, with a share action, a caption toggle
 * and a "set as" wallpaper action. PhotoPagerAdapter builds one PhotoViewerFragment per page from
 * three parallel string arrays (file names, titles, captions), and keeps weak references to live
 * pages so that caption changes can be pushed to them. The set-as flow goes from
 * ensureStoragePermission to setPhotoAs. saveImageToPictures copies the asset into the public
 * Pictures folder, and setPhotoAs then resolves or inserts a MediaStore row and offers an
 * ACTION_ATTACH_DATA chooser, falling back to WallpaperManager when no activity can handle it.
 * captionsVisible is saved under "CaptionState" across recreation, and a wallpaper-changed
 * receiver that lives from onCreate to onDestroy shows a success toast only while
 * wallpaperSetPending is set.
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
 * A photo viewer activity.
 * See PhotoViewerFragment for additional information.
 */
public class Gallery160267_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int currentIndex = -1;

    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Supplies the pages from resource arrays. FragmentStatePagerAdapter may destroy off-screen
     * fragments, so pageFragments only tracks the pages that currently exist.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each page position to the last fragment instantiated there. The references are weak
         * so the map does not keep destroyed pages alive. Entries are cleared but never removed,
         * so get() on a stored reference can return null.
         */
        Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public @Override
        Fragment getItem(int position) {
            // The three arrays are read on every call and indexed by the same position, so they
            // must have equal lengths; getCount looks only at the file array.
            final Resources resources = Gallery160267_Content.this.getResources();
            final String[] photoFileArray = (resources != null) ? resources.getStringArray(R.array.Gallery160267_photo_files) : null;
            final String[] photoTitleArray = (resources != null) ? resources.getStringArray(R.array.Gallery160267_photo_titles) : null;
            final String[] photoCaptionArray = (resources != null) ? resources.getStringArray(R.array.Gallery160267_photo_captions) : null;
			
            if (resources == null || photoFileArray == null || photoTitleArray == null || photoCaptionArray == null) {
                return null;
            }

            // The asset path is the gallery folder prefix plus the file name. captionsVisible is
            // passed at creation, so a page built after a caption toggle starts in the current
            // state.
            return PhotoViewerFragment.newInstance("Gallery160267/gallery_828331_685324_160267/" + photoFileArray[position],
                    photoTitleArray[position], photoCaptionArray[position],
                    captionsVisible, imageLoader);
        }

        @SuppressWarnings("unchecked")
        public @Override
        Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position, or calls
            // getItem to make one. The cast assumes that every page is a PhotoViewerFragment.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                // Clears any older reference for this slot before replacing it, so only the newest
                // fragment for a position can be reached through the map.
                WeakReference<Fragment> previousRef = pageFragments.get(position);
                if (previousRef != null) {
                    previousRef.clear();
                }
                pageFragments.put(position, new WeakReference<Fragment>(photoFragment));
            }
            return fragment;
        }

        public @Override
        void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference makes the caption loop in onOptionsItemSelected skip this
            // destroyed page.
            WeakReference<Fragment> previousRef = pageFragments.get(position);
            if (previousRef != null) {
                previousRef.clear();
            }
        }

        public @Override
        int getCount() {
            // The page count is the number of photo file names.
            return getResources().getStringArray(R.array.Gallery160267_photo_files).length;
        }
    }

    private boolean shouldRestorePosition = true;
    /**
     * Comes from DeviceCapabilities and is fixed for the life of the activity. It hides the
     * wallpaper menu item and turns setPhotoAs into a no-op.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    /**
     * Default only; onCreate replaces it with the saved state when one exists.
     */
    private boolean captionsVisible = captionsEnabled;

    private ImageLoader imageLoader = null;

    /**
     * Set to true just before WallpaperManager.setStream and reset on IOException.
     * WallpaperReceiver consumes it, so a toast follows only a wallpaper change that this activity
     * made directly.
     */
    private boolean wallpaperSetPending = false;

    private Uri saveImageToPictures(int position, boolean isWallpaper) {
        Uri fileUri = null;
        String photoPath = getPhotoPath(position);
        File newFile = null;
        String dirName;
		
        String filename = "";
        String ext = "";
		
        if (photoPath != "")
        {
            Uri uri = Uri.parse(photoPath);
			
            if (uri != null) {					
                filename = uri.getLastPathSegment();
                // The extension keeps its leading dot, for example ".png", so it can be appended
                // directly to a base name.
                ext = filename.substring(filename.lastIndexOf("."));
				
                if (isWallpaper)
                {
                    if (filename != null && !"".equals(filename))
                    {
                        ext = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                    else
                    {
                        filename = "wallpaper";
                        ext = ".jpg";
                    }
                }
                else
                {
                    if (filename == null || "".equals(filename))
                    {
                        filename = "image";
                        ext = ".jpg";
                    }
                }
							
				
                File directory = null;
                // The public Pictures directory API exists from FROYO on; older versions build the
                // same folder under the root of external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),File.separator + "draw superhero steps by steps");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "draw superhero steps by steps");
                }

                if (!directory.exists()) {
                     // Creates any missing parent folders so that the FileOutputStream in
                     // copyAssetToFile can open the target.
                     directory.mkdirs();
                }

                dirName = directory.getAbsolutePath();
				
                String fileUriString = null;

                if (dirName != null)
                {
                    fileUriString = buildUniqueFileUri(dirName, filename, ext);
                }
				
                if (fileUriString != null)
                {
                    fileUri = Uri.parse(fileUriString);
                    if (fileUri != null) {
                        newFile = new File(fileUri.getPath());
                    }
                }			
            }
        }
	    
        if (newFile != null) {
            try {
                // openFd throws for assets stored compressed in the package. That IOException is
                // caught here, and the method still returns fileUri.
                copyAssetToFile(getResources().getAssets().openFd(photoPath), newFile);
                // Asks the media scanner to index the new file, so that the MediaStore lookup in
                // setPhotoAs can find a row for it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            } catch (IOException e) {
                e.printStackTrace();
                newFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }	
		
        return fileUri;
    }

    private static String buildUniqueFileUri(String dirName, String baseFileName, String extension) {
        int sequenceNumber = 0;
        String testName = baseFileName + extension;
        File testFile = new File(dirName, testName);
        while (testFile.exists()) {
            sequenceNumber++;
            testName = baseFileName + sequenceNumber + extension;
            testFile = new File(dirName, testName);
        }
        return "file://" + dirName + File.separator + testName;
    }

    /**
     * ACTION_WALLPAPER_CHANGED fires for any wallpaper change. The toast appears only when this
     * activity set the flag, and clearing it limits the toast to one per direct set.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    };

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Always 2 once ensureStoragePermission runs, which matches the case handled in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    /**
     * If write access is already granted, this calls setPhotoAs on the current page at once.
     * Otherwise it requests the permission, first showing a rationale dialog when the system asks
     * for one, and the flow continues in onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder permissionAlertBuilder = new AlertDialog.Builder(this);
                String alertMessage = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okCancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK requests the permission; Cancel and dismissal do nothing, so the
                        // wallpaper action is simply dropped.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery160267_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                                // falls through
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                return;
                        }
                    }
                };
                AlertDialog permissionAlert = permissionAlertBuilder.setMessage((alertMessage)).setPositiveButton(android.R.string.ok, okCancelListener)
                        .setNegativeButton(android.R.string.cancel, okCancelListener).create();
                permissionAlert.show();
            } else {
                // The literal 2 is the same code the field holds and onRequestPermissionsResult
                // checks.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setPhotoAs(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
				 if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					 // The page is read again when the result arrives, so the photo used is the
					 // one showing at that moment, not the one showing when the request started.
					 setPhotoAs(viewPager.getCurrentItem());
				 }
				 break;
			}					
            default: {
                // other 'case' lines to check for other
                // permissions this app might request
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Skips positions outside the page range. Going through instantiateItem returns the live
     * fragment, or creates one, and also refreshes its pageFragments entry.
     */
    private void updateFragmentCaptions(int position, boolean visible, boolean fade) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, fade);
            }
        }
    }

    // Page selected
    @Override
    public void onPageSelected(int position) {
        viewPager.activeItem = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    // Page scrolled
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While a swipe is in progress two pages can be visible, at position and position + 1. For
        // the last page the second call falls outside the range and is ignored.
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position +1, captionsVisible, false);
    }

    // Page scroll state changed
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Streams the asset into the file through an 8 KB buffer. Any IOException from reading,
     * writing or closing is printed and then rethrown to the caller.
     */
    static private void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(assetFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));

            int count = -1;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = shareEnabled ? new Intent(Intent.ACTION_SEND) : null;
            if (shareIntent != null) {
				
                shareIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
				
                // The photo is shared through the app's asset content provider
                if (photoPath != "")
                {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.evnelia.flash.offline.provider.FileAssetProvider/" + photoPath));
                }
                else
                {
                    shareIntent = null;
                }
            }
        }

        return ((shareIntent != null) ? Intent.createChooser(shareIntent, getString(R.string.share_using)) : null);
    }

    /**
     * Returns the asset-relative path for a position, or "" when the position is out of range.
     * Example: with three file names, position 3 gives "".
     */
    private String getPhotoPath(int position) {
        final String[] photoFileArray = getResources().getStringArray(R.array.Gallery160267_photo_files);

        final String returnPath = (position >= 0 && position < photoFileArray.length && photoFileArray[position] != "") ?
                "Gallery160267/gallery_828331_685324_160267/" + photoFileArray[position] : "";

        return returnPath;
    }

    /**
     * Offers the photo to a "set as" chooser when the platform supports that, and otherwise writes
     * it directly as the wallpaper.
     */
    private void setPhotoAs(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        // The chooser path is used on GINGERBREAD and later, or whenever WallpaperSupport reports
        // set-as support.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsSetAs()) {
			
            if (!wallpaperEnabled) {
                return;
            }
			
            final String photoPath = getPhotoPath(position);
			
            if (photoPath != "")
            {
                // wallpaperEnabled is true at this point, so the copy is saved under the
                // "wallpaper" base name.
                Uri uri = saveImageToPictures(position, wallpaperEnabled);

                File file = new File(uri.getPath());
                String absPath = file.getAbsolutePath();

                // Looks up an existing MediaStore row by absolute file path. The scan started in
                // saveImageToPictures may not have finished yet, which is why an insert follows as
                // a fallback.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absPath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    // Builds a content Uri of the form .../images/media/<id> that other apps can
                    // open.
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                }
                else if (file.exists()) {

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, absPath);

                    // Registers the file directly when the scanner has not indexed it yet.
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                else {
                    // No file means the copy failed, so no chooser is offered.
                    uri = null;
                }
                if (cursor != null) cursor.close();

                if (uri != null) {
                    Intent pictureIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    pictureIntent.setDataAndType(uri, "image/*");
                    pictureIntent.putExtra("mimeType", "image/*");
                    // Grants the chosen app access to the content Uri.
                    pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent openInChooser = Intent.createChooser(pictureIntent, getString(R.string.set_as_chooser_title));
                    openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Photo", "Set picture as", photoPath);
								
                    try {
                        startActivity(openInChooser);
                    }
                    catch (ActivityNotFoundException e) {
                        // Reached when no activity can handle the chooser. The fallback writes the
                        // asset straight to the wallpaper.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                        } else {
                            try {
						
                                if (photoPath != "")
                                {
                                    InputStream in = null;
							
                                    try {
                                        // Set before setStream so that the WALLPAPER_CHANGED
                                        // broadcast that follows finds it set.
                                        wallpaperSetPending = true;
                                        in = getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(in);
                                        } finally {
                                            in.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
                                    } catch (IOException wallpaperError) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException ignored)
                            {
                                // Ignored
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // Older devices set the wallpaper directly from the asset
            final String photoPath = getPhotoPath(position);

            if (photoPath != "")
            {
                try {
                    // Follows the same flag rule as the fallback above: set before writing,
                    // cleared on failure.
                    wallpaperSetPending = true;
                    InputStream in = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(in);
                    } finally {
                        in.close();
                    }
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
                } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery160267_activity_title);

        // Uses the saved caption state, which defaults to visible, when the activity is being
        // recreated, and the default setting otherwise.
        captionsVisible = (savedInstanceState != null) ?
                savedInstanceState.getBoolean("CaptionState", true) :
                        captionsEnabled;

        // Must be set before setAdapter, because getItem passes imageLoader into every page it
        // creates.
        imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(wallpaperReceiver , filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; for example, at density 2.0 it
        // becomes 32 px.
        viewPager.setPageMargin((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        // The activity itself receives the page callbacks, which keep captions in sync while
        // swiping.
        viewPager.setOnPageChangeListener(this);

        if (shouldRestorePosition) {
            final Bundle extras = getIntent().getExtras();
            // The "index_position" extra chooses the start page; when it is missing or -1 the
            // pager stays on page 0. The jump happens without animation.
            int restoredIndex = (extras != null) ? extras.getInt("index_position", -1) : -1;
            if (restoredIndex != -1) {
                viewPager.setCurrentItem(restoredIndex, false);
            }
        }
		
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.contentAdUnit);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would leak past the
        // activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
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
    public void onDelayedAdLoad() {
	    super.onDelayedAdLoad();	
        // Loads the content ad again when the base class reports a delayed ad load.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.contentAdUnit);
	}

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery160267_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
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
    protected boolean getHandleCustomWindowColor() {
		return false;
    }	

    @Override
    protected int getDetailOverridesResId()
    {
        // Swaps each unpinned detail style for its pinned counterpart, for example UnpinnedNoImage
        // to PinnedNoImage, and leaves any other style id unchanged.
        int id = super.getDetailOverridesResId();
		
        if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (id == R.style.DetailOverrides_UnpinnedNoImage)
        {
            return R.style.DetailOverrides_PinnedNoImage;
        }
		else
		{
            return id;
		}
    }
	
    @Override
    protected boolean isParentReachable() {
        // navigationHelper is static, so every instance of this activity shares it.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
	
    @Override
    public void onBackPressed() {		
        super.onBackPressed();
    }	
	
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Removes the captions and wallpaper items when those features are disabled, then adds
        // share as a toolbar icon that is always shown.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int pos = -1;
        switch (item.getItemId()) {
            case R.id.share:
                pos = viewPager.getCurrentItem();
                startActivity(createShareIntent(pos));
                handled = true;
                break;

            case R.id.set_as_wallpaper:
                // The permission check leads into setPhotoAs for the current page.
                ensureStoragePermission();
                handled = true;
                break;

            case R.id.captions:
                // The current page fades its captions; the other live pages switch at once through
                // their weak references. Pages that do not exist yet get the new state from
                // getItem.
                captionsVisible = !captionsVisible;
                pos = viewPager.getCurrentItem();
                updateFragmentCaptions(pos, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> pageRef = pagerAdapter.pageFragments.get(i);
                    Fragment page = (pageRef != null) ? pageRef.get() : null;
                    PhotoViewerFragment fragment = (PhotoViewerFragment) page;
                    if (i != pos && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Find which photo was long pressed
        Intent shareIntent = null;

        int pos = viewPager.getCurrentItem();
        // Group 2 has no action but still falls through to return true, so it counts as handled.
        if (pos == -1) {
            return super.onContextItemSelected(item);

        } else {
            switch (item.getGroupId()) {
                case 2:
                    // Nothing presently tied to this group.
                    break;

                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    break;

                case 3:
                    if (shareEnabled) {
                        shareIntent = createShareIntent(pos);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);

            }
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // "CaptionState" is the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and the same default of true as onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
}
