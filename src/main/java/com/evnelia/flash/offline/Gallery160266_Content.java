/*
 * Shows a swipeable pager of photos bundled as app assets, listed by three parallel string arrays
 * of files, titles and captions. The options menu and the long-press context menu let the user
 * toggle captions, share the current photo through a content URI, or set it as wallpaper. Setting
 * wallpaper first checks storage permission, then copies the asset into a public Pictures
 * subfolder, finds or inserts its MediaStore row, and opens a "set picture as" chooser; older
 * platforms stream the asset straight into WallpaperManager instead. Caption visibility lives in
 * captionsShown, survives recreation under "CaptionState", and is pushed into page fragments
 * through the adapter's weak references. A receiver registered in onCreate and unregistered in
 * onDestroy shows a toast when a wallpaper change this activity started completes.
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
import android.os.Bundle;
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

///////////////////////////////////////////////////////////////////////////////////////
//
// Content: Photo.
//
public class Gallery160266_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	int position = -1;
	/**
	 * Gates whether onCreate reads the starting page from the launch intent; it is never changed
	 * here, so the restore always runs.
	 */
	private boolean restoreIndexEnabled = true;

	/**
	 * Evaluated once when the activity is constructed; when false, the wallpaper entries are left
	 * out of both menus and setPhotoAs does nothing.
	 */
	private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareAllowed = true;
	private boolean captionsAllowed = true;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * True only between a direct WallpaperManager.setStream call and the change broadcast that
	 * follows, so wallpaper changes made elsewhere produce no toast.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Starts from captionsAllowed, but onCreate overwrites it from the saved state before any page
	 * is built.
	 */
	private boolean captionsShown = captionsAllowed;
	private ImageLoader imageLoader = null;
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;

	private static NavigationHelper navigationHelper = new NavigationHelper();

	/**
	 * Set to 2 just before the rationale dialog reads it, which matches the literal 2 used on the
	 * direct request path and in onRequestPermissionsResult.
	 */
	private int permissionRequestCode = 0;

	private final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Clearing the flag after the toast means a second wallpaper-changed broadcast for the
			// same request shows nothing.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Copies the asset for the given page into the public Pictures subfolder and returns the
	 * copy's file URI. Returns null when the page has no asset path. On an IOException from the copy
	 * the partial file is deleted, so a URI can come back for a file that does not exist.
	 */
	private Uri copyPhotoToPictures(int itemNumber, boolean isWallpaper) {

		String fileSourcePath = this.getPhotoAssetPath(itemNumber);
		Uri result = null;

		// Continues only when getPhotoAssetPath found an entry; parsing the relative asset path
		// gives a URI whose last path segment is the asset's file name.
		if (fileSourcePath != "" && (result = Uri.parse(fileSourcePath)) != null) {

			String assetName = result.getLastPathSegment();
			String fileExt = assetName.substring(assetName.lastIndexOf("."));
			boolean fileExists = false;
			String fileName = "image";
			// For wallpaper the base name is fixed and only the asset's extension is kept, so
			// repeated exports become wallpaper.jpg, wallpaper1.jpg and so on.
			if (isWallpaper) {
				fileName = "wallpaper";
				if (assetName != null && !"".equals(assetName)) {
					fileExt = assetName.substring(assetName.lastIndexOf("."));
				} else {
					fileExt = ".jpg";
				}
			} else {
				if (assetName != null && !"".equals(assetName)) {
					fileName = assetName;
				} else {
					fileExt = ".jpg";
				}
			}

			String sdCardRoot = "";
			File sd = null;
			// Both branches end at the same app subfolder under the public Pictures directory;
			// builds before FROYO lack the public-directory API, so the path is built by hand from
			// the storage root.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
				sd = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), File.separator + "draw superhero steps by steps");
			} else {
				sdCardRoot = android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "draw superhero steps by steps";
				sd = new File(sdCardRoot);
			}
			// check for existence of the sdCardRoot folder
			fileExists = sd.exists();
			// The return value of mkdirs is not checked; if the folder cannot be created, opening
			// the output file later throws an IOException, which the catch below handles.
			if (!fileExists) {
				// if it doesn't exist, create it
				sd.mkdirs();
			}
			sdCardRoot = sd.getAbsolutePath();

			String fileDestinationPath = null;
			if (sdCardRoot != null) {
				fileDestinationPath = uniqueFileUri(sdCardRoot, fileName, fileExt);
			}
			// Reset so the returned value is the destination file URI, not the asset URI parsed
			// above.
			result = null;
			File imageDestination = null;
			if (fileDestinationPath != null) {
				result = Uri.parse(fileDestinationPath);
				if (result != null) {
					imageDestination = new File(result.getPath());
				}
			}

			if (imageDestination != null) {
				// copy asset to images folder
				try {
					AssetFileDescriptor afd = getResources().getAssets().openFd(fileSourcePath);
					copyAsset(afd, imageDestination);

					// Asks the media scanner to index the new file; the scan runs asynchronously,
					// which is why setPhotoAs may not find a MediaStore row yet and inserts one
					// itself.
					final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
					sendBroadcast(intent);

				} catch (IOException e) {
					e.printStackTrace();
					imageDestination.delete();
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}

		return result;
	}

	private static String uniqueFileUri(String directory, String fileName, String extension) {
		int count = 0;
		String filename = fileName + extension;
		File sourceFile = new File(directory, filename);
		while (sourceFile.exists()) {
			count++;
			filename = fileName + (count) + extension;
			sourceFile = new File(directory, filename);
		}
		String path = "file://" + directory + File.separator;
		return path + filename;
	}

	/**
	 * Runs setPhotoAs on the current page at once when WRITE_EXTERNAL_STORAGE is already held;
	 * otherwise it requests the permission, first showing a rationale dialog when the platform
	 * asks for one, and the work resumes in onRequestPermissionsResult.
	 */
	private void applyWithStoragePermission() {

		this.permissionRequestCode = 2;
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

			boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (showRationale) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							// The positive case falls through into the empty default, and the
							// negative button only dismisses the dialog, leaving nothing exported.
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery160266_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
							default: // BUTTON_NEGATIVE
						}
					}
				};
				String message = getString(R.string.file_save_permission_request);
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
				builder.create().show();
			} else {
				// The literal 2 must stay equal to the case handled in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
		} else {
			// do the thing that required permission
			int index = pager.getCurrentItem();
			setPhotoAs(index);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// A denial or an empty result array, as from a cancelled request, just returns; other
			// request codes go to the superclass.
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted, do the thing that required permission
					int index = pager.getCurrentItem();
					setPhotoAs(index);
				}
				return;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The bounds check keeps out of range indexes, such as position + 1 on the last page, away
	 * from the adapter. instantiateItem returns the fragment already held for that index or
	 * creates one, and in both cases it records the fragment in fragmentRefs.
	 */
	private void updateFragmentState(int index, boolean captionsShown, boolean captionsStateChanged) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (fragment != null) {
				fragment.setCaptionsVisible(captionsShown, captionsStateChanged);
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe the page at position and the page to its right are both on screen, so
		// both are synced to the current caption state.
		updateFragmentState(position, captionsShown, false);
		updateFragmentState(position + 1, captionsShown, false);
	}

	@Override
	public final void onPageSelected(int position) {
		pager.activeItem = null;
		updateFragmentState(position, captionsShown, false);
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Maps a page index to the fragment last instantiated there. Weak references let fragments
		 * that the state adapter drops be collected, and the caption toggle in
		 * onOptionsItemSelected walks this map.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			Resources resources = getResources();
			if (resources != null) {
				// The three arrays are parallel by index, so each must have at least position + 1
				// entries; the path prefix must match the one in getPhotoAssetPath.
				String[] files = resources.getStringArray(R.array.Gallery160266_photo_files);
				String[] titles = resources.getStringArray(R.array.Gallery160266_photo_titles);
				String[] captions = resources.getStringArray(R.array.Gallery160266_photo_captions);
				if (files != null && titles != null && captions != null) {
					return PhotoViewerFragment.newInstance("Gallery160266/gallery_828331_685324_160266/" + files[position], titles[position], captions[position], captionsShown, imageLoader);
				}
			}
			return null;
		}

		@Override
		public final int getCount() {
			// The page count comes from the files array alone; titles and captions are assumed to
			// be the same length.
			return getResources().getStringArray(R.array.Gallery160266_photo_files).length;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object pageObject = super.instantiateItem(container, position);
			if (pageObject != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) pageObject;
				// Clears the reference left by an earlier fragment at this index before storing
				// the new one.
				WeakReference<Fragment> oldFragment = fragmentRefs.get(position);
				if (oldFragment != null) {
					oldFragment.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return pageObject;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// The entry is cleared rather than removed, so later lookups find a reference whose
			// get() returns null, which the caption loop skips.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> fragment = fragmentRefs.get(position);
			if (fragment != null) {
				fragment.clear();
			}
		}
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery160266_activity_title);
	}

	@Override
	protected int getDetailOverridesResId() {
		// Swaps the unpinned detail styles for their pinned counterparts; any other style passes
		// through unchanged.
		int layout = super.getDetailOverridesResId();
		if (layout == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			layout = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (layout == R.style.DetailOverrides_UnpinnedNoImage) {
			layout = R.style.DetailOverrides_PinnedNoImage;
		}
		return layout;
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
	protected boolean isParentReachable() {
		return navigationHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		return;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = pager.getCurrentItem();
		if (index != -1) {
			// Group IDs match those set in onCreateContextMenu: 1 is wallpaper and 3 is share.
			// Group 2 is consumed with no action, and share returns true even when no intent could
			// be built.
			switch (item.getGroupId()) {
				case 3: {
					if (shareAllowed) {
						Intent intent = createShareIntent(index);
						if (intent != null) {
							startActivity(intent);
						}
					}
					return true;
				}
				case 1:
					if (wallpaperAllowed) {
						applyWithStoragePermission();
					}
					return true;
				case 2:
					return true;
			}
		}

		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery160266_activity_title);

		// A saved bundle takes precedence and defaults to true if the key is missing; a fresh
		// launch uses captionsAllowed.
		captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAllowed;
		imageLoader = ImageLoader.getInstance(this);
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with the unregisterReceiver call in onDestroy, so the receiver lives for the
		// whole activity lifetime.
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);

		// Fix gap between images
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (restoreIndexEnabled) {
			// Only restore the position if one was passed in the launch intent
			Bundle bundle = getIntent().getExtras();
			// An absent extra or no extras at all yields -1, which leaves the pager on page 0;
			// ViewPager clamps an index larger than the page count to the last page.
			int savedIndex = bundle != null ? bundle.getInt("index_position", -1) : -1;
			if (savedIndex != -1) {
				pager.setCurrentItem(savedIndex, false);
			}
		}
		
		// The same ad call is repeated in onDelayedAdLoad.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.contentAdUnit);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperAllowed) {
			// Both items use item ID 0, so onContextItemSelected tells them apart only by group
			// ID.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareAllowed) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsAllowed) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperAllowed) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareAllowed) {
			// Added at runtime with R.id.share so onOptionsItemSelected routes it to the share
			// case; SHOW_AS_ACTION_IF_ROOM puts it in the toolbar when there is space.
			MenuItem share = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.contentAdUnit);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.captions: {
				// Only the current page is told that the state changed; the loop updates every
				// other page whose fragment is still reachable, so off-screen pages match when
				// they are swiped into view.
				captionsShown = !captionsShown;
				int index = pager.getCurrentItem();
				updateFragmentState(index, captionsShown, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					PhotoViewerFragment fragment = (PhotoViewerFragment) (ref != null ? ref.get() : null);
					if (i != index && fragment != null) {
						fragment.setCaptionsVisible(captionsShown, false);
					}
				}
				return true;
			}
			case R.id.share: {
				// Builds a share chooser for whichever page is showing when the menu item is
				// tapped.
				Intent shareIntent = createShareIntent(pager.getCurrentItem());
				startActivity(shareIntent);
				return true;
			}
			case R.id.set_as_wallpaper:
				applyWithStoragePermission();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the same key and default as onCreate, so the value restored here agrees with
			// the value used to build the pages.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// The key must match the one read in onCreate and onRestoreInstanceState.
			savedInstanceState.putBoolean("CaptionState", captionsShown);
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
		setContentView(R.layout.photo_main);
	}

	/**
	 * Returns the asset-relative path under the gallery folder, or "" when the index is out of
	 * range or its entry is empty; callers test for "" to detect a missing photo.
	 */
	private String getPhotoAssetPath(int itemNumber) {
		String result = "";
		Resources resources = getResources();
		String[] photoFileNames = resources.getStringArray(R.array.Gallery160266_photo_files);

		if (itemNumber >= 0 && itemNumber < photoFileNames.length && photoFileNames[itemNumber] != "") {
			result = "Gallery160266/gallery_828331_685324_160266/" + photoFileNames[itemNumber];
		}
		return result;
	}

	/**
	 * Sets the photo as wallpaper directly on old platforms, otherwise offers it
	 * through a "set picture as" chooser.
	 *
	 * @param itemNumber index of the photo in the gallery
	 */
	private void setPhotoAs(int itemNumber) {
		Intent intent = null;
		if (wallpaperAllowed) {
			// Before GINGERBREAD, and when WallpaperSupport reports no set-as support, the asset
			// is streamed straight into WallpaperManager with no copy or chooser.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAs()) {

				final String fileName = getPhotoAssetPath(itemNumber);
				if (fileName != "") {
					InputStream in = null;
					try {
						// Set before setStream so the wallpaper-changed broadcast that follows
						// finds it true and shows the success toast.
						wallpaperPending = true;
						in = getResources().getAssets().open(fileName);
						final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(in);
						} finally {
							// The inner finally closes the asset stream even when setStream
							// throws; that IOException then reaches the outer catch, which resets
							// the pending flag.
							in.close();
						}
						getActivityTitleForAnalytics();
						Analytics.logEvent("Photo", "Set as wallpaper", fileName);
						return;
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return;
			}

			if (wallpaperAllowed) {
				final String fileName = getPhotoAssetPath(itemNumber);

				if (fileName != "") {
					Uri imageUri;
					// export image
					imageUri = copyPhotoToPictures(itemNumber, wallpaperAllowed);

					// the uri will have a file scheme so just get the location
					File sourceFile = new File(imageUri.getPath());
					// need to get to the MediaStore table version Uri

					String imageFilePath = sourceFile.getAbsolutePath();
					Uri contentUri = null;

					// Looks up an existing MediaStore row whose DATA column equals the copy's
					// absolute path. If one is found, the content URI is built from its _ID; for
					// example, ID 42 gives EXTERNAL_CONTENT_URI/42. Otherwise a row is inserted
					// when the file exists, because the scan requested during the copy may not
					// have finished.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
						new String[] { imageFilePath }, null);

					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (sourceFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imageFilePath);
						contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					// Closed after both branches have used or skipped it, so the cursor is
					// released on every path.
					if (cursor != null) cursor.close();

					if (contentUri != null) {
						// set picture as

						intent = new Intent(Intent.ACTION_ATTACH_DATA);

						String mimeType = "image/*";

						intent.setDataAndType(contentUri, mimeType);
						intent.putExtra("mimeType", mimeType);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						Intent chooseIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						// Starts the chooser in a new task, so the chosen app runs outside this
						// activity's task.
						chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						Analytics.logEvent("Photo", "Set picture as", fileName);
						try {
							startActivity(chooseIntent);
							return;
						} catch (ActivityNotFoundException anfe) {
							// No app handles the chooser: fall back to the wallpaper chooser
							// or set the wallpaper stream directly.
							if (WallpaperSupport.hasFallback()) {
								WallpaperSupport.showFallback(this);
							} else {
								try {
									if (fileName != "") {
										InputStream in = null;
										try {
											wallpaperPending = true;
											in = getResources().getAssets().open(fileName);
											final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
											try {
												wallpaperManager.setStream(in);
											} finally {
												in.close();
											}
											getActivityTitleForAnalytics();
											Analytics.logEvent("Photo", "Set as wallpaper", fileName);
											return;
										}
										catch (IOException e) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
									return;
								}
								catch (NullPointerException e) {
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the asset in 8 KiB chunks through buffered streams. Failures are logged and rethrown
	 * so copyPhotoToPictures can delete the partial file. The input is closed before the output;
	 * closing the output flushes its buffer, so a late write error surfaces from the finally
	 * block.
	 */
	private static void copyAsset(AssetFileDescriptor afd, File outputFile) throws IOException {

		/*
		 * Get a BufferedInputStream on the AssetFileDescriptor data.
		 */
		InputStream is = null;
		OutputStream os = null;
		try {
			final int BUFFER_SIZE = 8192;
			byte[] buffer = new byte[BUFFER_SIZE];
			is = new BufferedInputStream(afd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(outputFile));
			int nBytesRead = 0;
			while ((nBytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, nBytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// tidy up / just in case
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Returns a chooser that wraps an ACTION_SEND intent whose stream URI points at the app's
	 * asset content provider followed by the asset path, or null when sharing is off or the page
	 * has no asset. The MIME type is always image/jpeg, whatever the file's extension.
	 */
	private Intent createShareIntent(int itemNumber) {

		if (shareAllowed) {
			Intent intent = null;

			if (shareAllowed) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String fileName = getPhotoAssetPath(itemNumber);
				if (fileName != "") {
					intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.evnelia.flash.offline.provider.FileAssetProvider/" + fileName));
				} else {
					intent = null;
				}
			}
			if (intent != null) {
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			}
			return intent;
		} else {
			return null;
		}
	}
}
