/*
 * Shows a swipeable pager of photos bundled as app assets, described by three parallel resource
 * arrays of file names, titles and captions. The inner adapter builds one PhotoViewerFragment per
 * position and keeps weak references to them, so the captions toggle can reach pages the pager
 * still holds. Menus let the user toggle captions, share the current photo through a content URI,
 * or set it as wallpaper once WRITE_EXTERNAL_STORAGE is granted, via
 * checkPermissionAndSetWallpaper, onRequestPermissionsResult and then applyPhotoAction. The
 * wallpaperPending flag is shared between applyPhotoAction and the receiver, which shows a success
 * toast when WALLPAPER_CHANGED arrives; the receiver is registered in onCreate and unregistered in
 * onDestroy.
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
import android.widget.LinearLayout;
import android.widget.Toast;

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

import com.evnelia.flash.offline.ads.AdConfig;

public class Gallery160261_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Builds pages from resource arrays and records, per position, a weak reference to the live
	 * fragment, so the activity can reach fragments without keeping destroyed ones in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * destroyItem clears entries but never removes them, so a key can map to a reference whose
		 * get() is null; every reader must check for null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>> ();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Only the file array sets the count, so the titles and captions arrays must be at
			// least as long, because getItem indexes all three with the same position.
			return getResources().getStringArray(R.array.Gallery160261_photo_files).length;
		}
		
		@Override
		public Fragment getItem(int position) {
			Resources resources = getResources();
			if (resources != null) {
    			// The three arrays are parallel: index i in each describes the same photo. The
    			// asset folder prefix below is the same one getPhotoPath uses.
    			String[] files = resources.getStringArray(R.array.Gallery160261_photo_files);
    			String[] titles = resources.getStringArray(R.array.Gallery160261_photo_titles);
				String[] captions = resources.getStringArray(R.array.Gallery160261_photo_captions);
				if (files != null && titles != null && captions != null) {
    				return PhotoViewerFragment.newInstance(
    						"Gallery160261/gallery_828331_685324_160261/" + files[position], titles[position], captions[position],
    						captionsVisible,
    						imageLoader
    						);
    			}
			}
			// Null is returned only when resources or one of the arrays is unavailable.
			return null;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			
			// Clearing the reference stops the activity from reaching a fragment after the state
			// pager has released it.
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null)
			{
				ref.clear();
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the fragment already attached for this position if there is
			// one, and otherwise calls getItem. updateFragmentState relies on this to get the live
			// page.
			Object item = super.instantiateItem(container, position);
			
			if (item != null)
			{
				// The cast holds because getItem only ever creates PhotoViewerFragment instances.
				PhotoViewerFragment fragment = (PhotoViewerFragment) item;
			
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null)
				{
					ref.clear();
				}
				
				// Replacing the entry on every call keeps the map pointing at the newest fragment
				// for this position.
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			
			return item;
		}
		
	}
	
	/**
	 * Set to 2 before each request; onRequestPermissionsResult only acts on code 2.
	 */
	private int permissionRequestCode;
	
	/**
	 * Checks whether the parent activity can be reached.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
	
	PhotoViewPager pager;
	
	/**
	 * Copies the asset to a uniquely named file in the public Pictures subfolder and asks the
	 * media scanner to index it. The Uri is set before the copy, so it is returned even when the
	 * copy throws and the partial file is deleted; this is why callers check photo.exists().
	 */
	private Uri exportPhoto(int positionIndex, boolean forWallpaper)
	{
		Uri wallpaperUri = null;
		File wallpaperFile = null;
		
		final String photoFilename = getPhotoPath(positionIndex);
		if (photoFilename != "")
		{
			final Uri galleryUri  = Uri.parse(photoFilename);
			if (galleryUri != null)
			{
				// For an asset path ending in "cat.png", the last segment is "cat.png" and ext
				// becomes ".png".
				String fileStub = galleryUri.getLastPathSegment();
				String ext = fileStub.substring(fileStub.lastIndexOf("."));
				
				// For wallpaper, the stub becomes "wallpaper" and the original extension is kept,
				// so "cat.png" is saved as wallpaper.png, then wallpaper1.png, and so on.
				if (forWallpaper)
				{
					if (fileStub == null || "".equals(fileStub))
					{
						fileStub = "wallpaper";
						ext = ".jpg";
					}
					else
					{
						//take the extension from the original filename
						ext = fileStub.substring(fileStub.lastIndexOf("."));
						fileStub = "wallpaper";
					}
				}
				else
				{
					if (fileStub == null || "".equals(fileStub))
					{
						fileStub = "image";
						ext = ".jpg";
					}
				}
				
			    File saveFolder;
			    // API 8 and later use the public Pictures directory. Older builds put the same
			    // path together by hand under external storage.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			    {
			    	saveFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "draw superhero steps by steps");
			    }
			    else
			    {
			    	saveFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "draw superhero steps by steps");
			    }
			    
			    // Creates any missing folders so that the FileOutputStream in copyAssetToFile can
			    // open the target.
			    if (!saveFolder.exists()) {
		        	saveFolder.mkdirs();
			    }
				
		        String saveFolderString = saveFolder.getAbsolutePath();
		        
		        String resultString = null;
		        if (saveFolderString != null)
		        {
		        	resultString = uniqueFileName(saveFolderString, fileStub, ext);
		        }
		        
		        if (resultString != null)
		        {
		        	wallpaperUri = Uri.parse(resultString);
		        	if (wallpaperUri != null)
		        	{
		        		wallpaperFile = new File(wallpaperUri.getPath());
		        	}
		        }
		        
		        if (wallpaperFile != null)
				{
		        	try
		        	{
		        		// AssetManager.openFd only works for assets stored uncompressed in the
		        		// package; otherwise it throws IOException, which leads to the cleanup
		        		// below.
		        		copyAssetToFile(getResources().getAssets().openFd(photoFilename), wallpaperFile);
		        		
		        		//scan the newly created gallery image file and add metadata to MediaStore.Images and MediaStore.Files
				        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri));
		        	}
		        	catch (IOException e)
		        	{
		        		e.printStackTrace();
		        		// Deleting the partial file makes applyPhotoAction see photo.exists() as
		        		// false, so no MediaStore row is added for it.
		        		wallpaperFile.delete();
		        		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		        	}
				}
			}
		}
		
		return wallpaperUri;
	}
	
	private static String uniqueFileName(String folderString, String stub, String ext)
	{
		String baseFilename = stub + ext;
		String uniqueFilename = baseFilename;
		
		int counter = 0;
        File uniqueFile = new File(folderString, uniqueFilename);
        while (uniqueFile.exists())
        {
        	uniqueFilename = stub + (++counter) + ext;
        	uniqueFile = new File(folderString, uniqueFilename);
        }
        
        return "file://" + folderString + File.separator + uniqueFilename;
	}

	/**
	 * Streams the asset into the file in 8 KB chunks and rethrows every IOException, so
	 * exportPhoto can delete the partial file and report the failure.
	 */
	private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(descriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(file));
			int read;
			// read returns -1 at end of stream. Only `read` bytes are written, because the last
			// chunk is usually shorter than the buffer.
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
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
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * If the permission is already granted, it acts on the current page at once. Otherwise it
	 * requests the permission, possibly after a rationale dialog, and the result path in
	 * onRequestPermissionsResult calls the same applyPhotoAction.
	 */
	private void checkPermissionAndSetWallpaper()
	{
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
		{
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
			{
				String message = getString(R.string.file_save_permission_request);
				
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Both buttons share this listener; only BUTTON_POSITIVE starts the
						// request, so Cancel just closes the dialog without asking.
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
						{
							ActivityCompat.requestPermissions(
									Gallery160261_Content.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									permissionRequestCode);	
						} break;
						}
					}
				};
						
				new AlertDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, listener)
					.create()
					.show(); 
				
			}
			else
			{
				ActivityCompat.requestPermissions(
						this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						permissionRequestCode);
			}
		}
		else
		{
			// The page is read at action time, so the photo used is whichever page is showing now.
			applyPhotoAction(pager.getCurrentItem());
		}
	}
	
	int lastIndex = -1;
	
	@Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
		super.onResume();
    }
	
	/**
	 * The bounds check matters because onPageScrolled passes newIndex + 1, which equals getCount
	 * on the last page. Going through the adapter's instantiateItem returns the existing fragment,
	 * or creates one and records it in fragmentRefs.
	 */
	private void updateFragmentState(int newIndex, boolean captionsVisible, boolean animate)
	{
		if (newIndex >= 0 && newIndex < pagerAdapter.getCount())
		{
    		Object item = pagerAdapter.instantiateItem(pager, newIndex);
    		if (item != null)
    		{
    			((PhotoViewerFragment)item).setCaptionsVisible(captionsVisible, animate);
    		}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		//Nothing to do here, the scroll callback updates the nearby items together
	}

	@Override
	public void onPageScrolled(int newIndex, float positionOffset, int positionOffsetPixels)
	{
		// While dragging, the page at newIndex and the one to its right are both partly visible,
		// so both are synced without animation.
		updateFragmentState(newIndex, captionsVisible, false);
		updateFragmentState(newIndex + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int newIndex)
	{
		pager.activeItem = null;
		
		updateFragmentState(newIndex, captionsVisible, false);
	}
	
	/**
	 * Created once as a field so that the same instance is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * Set to true just before a direct WallpaperManager.setStream and reset on failure. The
	 * receiver resets it after its toast, so wallpaper changes from elsewhere show nothing while
	 * it is false.
	 */
	private boolean wallpaperPending = false;
	
	private final class WallpaperChangedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
		
	}
	
	/**
	 * Returns null when sharing is off or the path is empty. Otherwise it returns a chooser around
	 * ACTION_SEND whose stream is the asset path under the app's provider authority, typed
	 * image/jpeg whatever the file extension.
	 */
	private Intent createShareIntent(int positionIndex)
	{
		Intent intent = null;
		if (shareEnabled)
		{
			if (shareEnabled)
			{
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
                
                String photoPath = getPhotoPath(positionIndex);
                if (photoPath != "")
        		{
    				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.evnelia.flash.offline.provider.FileAssetProvider/" + photoPath)); //URI for generic file provider   				

    				intent = shareIntent;
        		}
			}
			
			if (intent != null)
			{
	    		return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		
		return null;
	}
	
	/**
	 * Returns "" for an index out of range, for example -1, and otherwise the asset path. If
	 * files[0] is "a.jpg", index 0 gives the gallery folder prefix plus "a.jpg". Callers test for
	 * "" before using it.
	 */
	private String getPhotoPath(int positionIndex)
	{
		String photoPath = "";
		Resources resources = getResources();
		String[] files = resources.getStringArray(R.array.Gallery160261_photo_files);
		if (positionIndex >= 0 && positionIndex < files.length)
		{
			if (files[positionIndex] != "")
			{
				photoPath = "Gallery160261/gallery_828331_685324_160261/" + files[positionIndex];
			}
		}
		
		return photoPath;
	}
	
	/**
	 * Has two routes. Below API 9, when WallpaperSupport.supportsSetAs() is false, the asset
	 * stream goes straight to WallpaperManager. Otherwise the photo is exported to shared storage,
	 * resolved to a MediaStore content URI and offered through an ACTION_ATTACH_DATA chooser.
	 */
	private void applyPhotoAction(int positionIndex) 
	{
		if (wallpaperEnabled)
		{
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) 
				&& !WallpaperSupport.supportsSetAs() )
			{
				//previous API, simply set the wallpaper directly
				final String photoPath = getPhotoPath(positionIndex);
				if (photoPath != "")
				{
					try
					{
						// Set before setStream so that the WALLPAPER_CHANGED broadcast, which can
						// arrive as soon as the wallpaper changes, finds the flag true.
						wallpaperPending = true;
			            InputStream stream = getResources().getAssets().open(photoPath);
			            try
			            {
			            	WallpaperManager.getInstance(this).setStream(stream);
			            }
			            finally
			            {
			            	stream.close();
			            }
			            
			            getActivityTitleForAnalytics();
			            Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
					}
			        catch (IOException e)
			        {
			        	wallpaperPending = false;
			        	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			        }
				}
			}
			else
			{
				//newer API, send to system picker
				if (wallpaperEnabled) 
				{
			    	String photoPath = getPhotoPath(positionIndex);
					if (photoPath != "")
					{
						// wallpaperEnabled is true on this branch, so the exported copy is named
						// "wallpaper" plus the original extension.
						Uri exportUri = exportPhoto(positionIndex, wallpaperEnabled);

				        File photo = new File(exportUri.getPath());
				        
						String absolutePath = photo.getAbsolutePath();

						Uri uri = null;

						ContentResolver contentResolver = this.getContentResolver();
						// Looks up the MediaStore image row whose DATA column equals the exported
						// file's absolute path. The scan broadcast from exportPhoto works
						// asynchronously, so the row may not exist yet.
						String[] projection = new String[] { MediaStore.Images.Media._ID };
						String selection = MediaStore.Images.Media.DATA + "=? ";
						String[] selectionArgs = new String[] { absolutePath };
						Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);  
						
						if (cursor != null && cursor.moveToFirst()) {
						    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
						    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)); 
						}           
						//if a file was found obviously the file exists, else add a file entry to the MediaStore         
						else if (photo.exists())
						{
						    // Inserts a minimal row holding only the path, so the chooser still
						    // gets a content URI. If the export failed, the file was deleted, uri
						    // stays null and nothing is shown.
						    ContentValues values = new ContentValues();
						    values.put(MediaStore.Images.Media.DATA, absolutePath);
						
						    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) cursor.close();

						if (uri != null)
						{
							Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							setAsIntent.setDataAndType(uri, "image/*");
							setAsIntent.putExtra("mimeType", "image/*");
							// Lets the app the user picks read and write the content URI without
							// holding storage permission itself.
							setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		
							//Create intent to show chooser
							Intent chooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
							
							{
								chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            
					            getActivityTitleForAnalytics();
					            Analytics.logEvent("Photo", "Set picture as", photoPath);
								
								try
								{
									startActivity(chooser);
								}
							    catch (ActivityNotFoundException e) 
								{
									// When no activity can handle the chooser, this uses
									// WallpaperSupport's fallback if there is one; otherwise it
									// sets the wallpaper directly, as the older-API route does.
									if (WallpaperSupport.hasFallback() )
									{
										WallpaperSupport.showFallback(this);
										return;
									}
									else
									{
										try 
										{
											if (photoPath != "")
								    		{
								    			try
								    			{
								    				wallpaperPending = true;
								    	            InputStream stream = getResources().getAssets().open(photoPath);
								    	            try
								    	            {
								    	            	WallpaperManager.getInstance(this).setStream(stream);
								    	            }
								    	            finally
								    	            {
								    	            	stream.close();
								    	            }
								    	            
								    	            getActivityTitleForAnalytics();
								    	            Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
								    			}
								    	        catch (IOException ex)
								    	        {
								    	        	wallpaperPending = false;
								    	        	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								    	        }
								    		}
										} 
										catch (NullPointerException ex) 
										{
										} 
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
	public boolean onContextItemSelected(MenuItem item)
	{
		if (pager.getCurrentItem() != -1)
		{
    		// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
    		// Group 2 is consumed without any action.
    		switch (item.getGroupId())
    		{
    		case 1:
    			if (wallpaperEnabled)
    			{
    				checkPermissionAndSetWallpaper();
    			}
    			return true;
    		case 2:
    			return true;
    		case 3:
    			if (shareEnabled)
    			{
    				Intent intent = createShareIntent(pager.getCurrentItem());
    	    		if (intent != null)
    	    		{
    	    			startActivity(intent);
    	    		}
    			}
    			return true;
    		}

    		return super.onContextItemSelected(item);
		}
		return super.onContextItemSelected(item);
	}

	PhotoPagerAdapter pagerAdapter;
	
	/**
	 * When true, onCreate opens on the page given by the "index_position" extra.
	 */
	private boolean restorePosition = true;
	
	/**
	 * Should we allow the user to use photo as wallpaper?
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	
	/**
	 * Should we allow the user to share the photo?
	 */
	private boolean shareEnabled = true;
	
	/**
	 * Should we allow the user to show photo captions?
	 */
	private boolean captionsEnabled = true; 
	
	/**
	 * Only an initial value; onCreate replaces it with the saved state or captionsEnabled.
	 */
	private boolean captionsVisible = captionsEnabled;
	
	private ImageLoader imageLoader = null;

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery160261_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setToolbarTitle(R.string.Gallery160261_activity_title);
        
        // A saved bundle without the key falls back to true, the same default
        // onRestoreInstanceState uses.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        
        imageLoader = ImageLoader.getInstance(this);
        
        //Register for WALLPAPER_CHANGED
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, which ties the receiver's lifetime to
		// this activity.
		registerReceiver(wallpaperReceiver, filter);
        
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        
        pager = findViewById(R.id.pager);

		// Converts 16 dp to pixels for the gap between pages; at a density of 2.0 that gives 32
		// px.
		int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(marginPx);
        
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        
        if (restorePosition) {
			int index = -1;
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				index = bundle.getInt("index_position", -1);
			}
			// -1 means the extra was missing, so the pager stays on its first page.
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);

		// The same ad slot is loaded again in onDelayedAdLoad.
		AdLoader.loadAd(this, contentAdLayout, AdConfig.contentAdUnit);
        
    }
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected int getDetailOverridesResId() {
		// Maps each unpinned detail style to its pinned counterpart; any other style is returned
		// unchanged.
		int resId = super.getDetailOverridesResId();
		
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return resId;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isReachable(this, "material");
	}
	
	
	@Override
    protected void onStart()
    {
        super.onStart();
    }
	
	@Override
    protected void onStop()
    {
        super.onStop();
    }
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);

		AdLoader.loadAd(this, contentAdLayout, AdConfig.contentAdUnit);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
	    switch (requestCode) 
	    {
	        case 2: 
	        {
	        	// An empty grantResults means the request was interrupted, so nothing happens.
	        	// Other request codes go to the superclass.
	        	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
	            {
	                applyPhotoAction(pager.getCurrentItem());
	            } 
	        } break;
	        default: 
	        {
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        } break;
	    }
	}
	
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
		{
			// Group ids 1 and 3 are the values onContextItemSelected switches on; the item ids are
			// unused.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		
		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	} 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		switch (menuItem.getItemId()) 
        {
	        case R.id.captions:
	        {
    			// The current page animates its caption change. Other live pages found in
    			// fragmentRefs switch without animation, and pages built later get the new value
    			// from getItem.
    			captionsVisible = !captionsVisible;
    			int currentItem = pager.getCurrentItem();
    			updateFragmentState(currentItem, captionsVisible, true);
    			for (int i = 0; i < pagerAdapter.getCount(); ++i)
    			{
    				Fragment fragment = null;
    				WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
    				if (ref != null)
    				{
    					fragment = ref.get();
    				}
    				// A cleared reference gives null here, and that position is skipped.
    				PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
    				if (i != currentItem && photoFragment != null)
    				{
    					photoFragment.setCaptionsVisible(captionsVisible, false);
    				}
    			}
	        }
			return true;
	        case R.id.set_as_wallpaper:
	        {
	        	checkPermissionAndSetWallpaper();
	        }
        	return true;
	        case R.id.share:
	        {
	        	// Runs createShareIntent for the page that is showing; it builds a chooser while
	        	// sharing is on and the page has a photo path.
	        	startActivity(createShareIntent(pager.getCurrentItem()));
	        }
        	return true;
	        default:
	            return super.onOptionsItemSelected(menuItem);
        }

	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        
		if (menu != null)
		{
			if (!captionsEnabled)
			{
				menu.removeItem(R.id.captions);
			}
			
			if (!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if (shareEnabled)
		{
            // Added in code with the id R.id.share so that onOptionsItemSelected routes it to the
            // share branch.
            final MenuItem menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (menuItem != null)
			{
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null)
                {
    				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    				menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null) 
		{
		    // Uses the same "CaptionState" key and default of true as onCreate, so both restore
		    // paths agree.
		    captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) 
		{
			// Saves the captions flag under the key that onCreate and onRestoreInstanceState read
			// back.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
	    }
	}
	
	@Override
	public void onDestroy() {
		// Unregistering below matches the registerReceiver call in onCreate, so the receiver does
		// not outlive the activity.
		super.onDestroy();
		
		//Unregister receivers
		unregisterReceiver(wallpaperReceiver);
	}
	
}
