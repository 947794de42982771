/*
 * Shows a swipeable pager of photos bundled as app assets, with titles and captions taken from
 * parallel string arrays, and lets the user toggle captions, share a photo or set it as wallpaper.
 * onCreate builds the PhotoPagerAdapter and pager and can jump to an index passed in the intent;
 * the adapter builds one PhotoViewerFragment per position using the shared captionsShown flag and
 * imageLoader. Wallpaper requests from either menu go through ensureStoragePermission, then
 * setPhotoAs, which writes the asset straight to WallpaperManager on old devices. Otherwise
 * setPhotoAs copies the asset to external storage with copyImageToGallery and offers it to other
 * apps. wallpaperPending is set before a direct write and cleared by WallpaperChangeReceiver,
 * which is registered in onCreate and unregistered in onDestroy.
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

/** The main content activity for the Gallery160264 module. */
public class Gallery160264_Content extends AndromoActivity
					implements ViewPager.OnPageChangeListener
				{
	
	/** Context menu group ids. */
	private static final int WALLPAPER_MENU = 1;
	private static final int ADVANCED_MENU = 2;
	private static final int SHARE_MENU = 3;
	
	/**
	 * Static, so one helper is shared by every instance of this activity; isParentReachable
	 * queries it.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
	
	/**
	 * Both are assigned in onCreate, and every page, menu and permission callback dereferences
	 * them, so none of those may run before onCreate.
	 */
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	
	/** Request code passed along when asking for the storage permission. */
	private int permissionRequestCode;
	int selectedPosition = -1;
			
	/**
	 * Gates reading the "index_position" extra in onCreate; when false the pager opens on its
	 * first page.
	 */
	private boolean useIntentPosition = true;
	/**
	 * Evaluated once per instance at construction; when false the wallpaper menu entries are never
	 * offered and setPhotoAs returns at once.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	/**
	 * Must stay declared above captionsShown, whose initializer reads it; field initializers run
	 * in textual order.
	 */
	private boolean captionsEnabled = true;
		
	/** 
	 * Required to receive notifications when the wallpaper change has been committed. 
	 */
    private final BroadcastReceiver wallpaperChangeReceiver 
    	= new WallpaperChangeReceiver();
    
    /**
     * Stores the state of an attempt to set a new wallpaper. Set true if an attempt 
     * to set wallpaper was made and this change has not yet been confirmed.
     */
    private boolean wallpaperPending = false;

	/** Maintains the current state of the caption display mode. */
	private boolean captionsShown = captionsEnabled;
		
	/** Loader handed to every photo fragment. */
	private ImageLoader imageLoader = null;

	/**
	 * Performs an IO-blocking copy of the selected image from assets to external storage.  
	 */
	private Uri copyImageToGallery(int position, boolean setAsWallpaper)
	{
		// An empty result means the position is outside the photo array or its entry is blank, and
		// the method then returns null.
		String imagePath = getPhotoAssetPath(position);
		File imageFile = null;
		if (imagePath != "")
		{
			/* Where the saved image will be recorded. */
			Uri uri = Uri.parse(imagePath); 
			if (uri != null)
			{
				/* Form the base name and extension of the file to be copied to. */
				String imageName = uri.getLastPathSegment();
				// The extension keeps its dot, e.g. "cat.png" gives ".png".
				String fileExt = imageName.substring(imageName.lastIndexOf("."));
				// Wallpaper copies are named "wallpaper" plus the original extension, so repeated
				// sets produce wallpaper.png, wallpaper1.png and so on via uniqueImagePath.
				if (setAsWallpaper)
				{
					if ((imageName != null) && (!"".equals(imageName)))
					{
						fileExt = imageName.substring(imageName.lastIndexOf("."));
						imageName = "wallpaper";
					}
					else
					{
						imageName = "wallpaper";
						fileExt = ".jpg";
					}
				}
				else if ((imageName == null) || "".equals(imageName))
				{
					imageName = "image";
					fileExt = ".jpg";
				}
				
				File dir;
				// From FROYO on the public Pictures directory is asked for; older builds build the
				// same Pictures path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(
					        Environment.DIRECTORY_PICTURES), File.separator + "draw superhero steps by steps");
				}
				else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
							+ File.separator + "draw superhero steps by steps");
				}
				// The mkdirs result is not checked; if the folder cannot be made, opening the
				// output stream fails with an IOException that the catch below handles.
				if(!dir.exists())
				    dir.mkdirs();
				
				String destination = dir.getAbsolutePath();  
				if (destination != null)
				{
					destination = uniqueImagePath(destination, imageName, fileExt);
				}
				if (destination != null) 
				{
					uri = Uri.parse(destination);
					if (uri != null)  
					{
						imageFile = new File(uri.getPath());
					}
				}
				else
				{
					uri = null;
				}
				
				/* Copy the full size asset to storage. */
				if (imageFile != null)
				{
					try
					{
						// openFd needs a descriptor-backed asset; any IOException from opening or
						// copying lands in the catch below.
						AssetFileDescriptor afd 
							= getResources().getAssets().openFd(imagePath);
						copyAssetToFile(afd, imageFile);
						// Asks the media scanner to index the new file; setPhotoAs queries
						// MediaStore right after this and inserts the row itself if the scan has
						// not finished.
						Intent intent 
							= new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						sendBroadcast(intent);
					}
					catch (IOException e)
					{
						// The partial file is deleted and a toast shown, but execution continues
						// to the return below with the destination uri.
						e.printStackTrace();
						imageFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
					}
				}
				return uri;
			}
		}
		return null;
	}
	
	/**
	 * Generates a "file://" path in the folder that no existing file uses yet,
	 * appending a sequence number to the name if needed.
	 * @see #copyImageToGallery(int, boolean)
	 */
	private static String uniqueImagePath(String folder, String imageName, String fileExt)
	{
		String uniqueFileName = imageName + fileExt;
		File uniqueFilePath = new File(folder, uniqueFileName);
		
		/* Generate a unique filename. */
		int imageSequence = 0;
		while (uniqueFilePath.exists()) 
		{
			imageSequence++;
			uniqueFileName = imageName + imageSequence + fileExt;
			uniqueFilePath = new File(folder, uniqueFileName);
		}
		return "file://" + folder + File.separator + uniqueFileName;
	}
	
	/**
	 * If WRITE_EXTERNAL_STORAGE is already granted, goes straight to setPhotoAs for the current
	 * page. Otherwise it requests the permission, optionally after a rationale dialog, and
	 * onRequestPermissionsResult resumes setPhotoAs on grant. The current page is read again at
	 * that time.
	 */
	private void ensureStoragePermission() {
		// Must match the case in onRequestPermissionsResult, which is the only place a granted
		// request continues the wallpaper flow.
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog; no request is made, so nothing happens
						// until the user picks the wallpaper action again.
						if (which != DialogInterface.BUTTON_POSITIVE) {
							return;
						}
						ActivityCompat.requestPermissions(Gallery160264_Content.this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
					}
				};
				new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
				return;
			}
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			return;
		}
		setPhotoAs(pager.getCurrentItem());
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) 
	{
		
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, both the page at position and the one to its right are on screen, so
		// both are synced to captionsShown without animation; updateFragmentAt ignores position +
		// 1 past the last page.
		updateFragmentAt(position, captionsShown, false);
		updateFragmentAt(position + 1, captionsShown, false);
		
	}

	@Override
	public final void onPageSelected(int position) 
	{
		pager.activeItem = null;
		updateFragmentAt(position, captionsShown, false);
	}
	
	/**
	 * Positions outside 0..count-1 are ignored. instantiateItem returns the adapter's existing
	 * fragment for that position or creates one, and the adapter override records it in
	 * fragmentRefs.
	 */
	private void updateFragmentAt(int position, boolean visible, boolean animate) 
	{
		if ((position >= 0) && (position < pagerAdapter.getCount()))
		{
			PhotoViewerFragment fragment 
				= (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
			if (fragment != null)
			{
				fragment.setCaptionsVisible(visible, animate);
			}
		}
	}
	
	private static void copyAssetToFile(AssetFileDescriptor afd, File destFile)
		throws IOException 
	{
	    InputStream in = null;
	    OutputStream out = null;
	    try 
	    {
	        in = new BufferedInputStream(afd.createInputStream());
	        out = new BufferedOutputStream(new FileOutputStream(destFile));
	        
	        byte[] buffer = new byte[8192];
	        int count;
	        // read returns -1 at end of stream and may fill less than the buffer, so only count
	        // bytes are written each pass.
	        while ((count = in.read(buffer)) != -1) 
	        {
	            out.write(buffer, 0, count);
	        }
	    } 
	    catch (IOException e) 
	    {
	    	e.printStackTrace();
	    	// Rethrown after logging so copyImageToGallery's catch can delete the partial file and
	    	// show its toast.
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
	                // Closing the buffered output flushes its last partly filled buffer; without
	                // it the tail of the image would not reach the file.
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
	 * Returns a chooser wrapping ACTION_SEND with the photo as EXTRA_STREAM, or null when sharing
	 * is disabled or the position has no asset path. The MIME type is always image/jpeg, whatever
	 * the file extension.
	 */
	private Intent createShareIntent(int position)
	{
		if (shareEnabled)
		{
			Intent sendIntent = null;
			if (shareEnabled) 
			{	
				sendIntent = new Intent(Intent.ACTION_SEND);
		        sendIntent.setType("image/jpeg");
		        
		        String imagePath = getPhotoAssetPath(position);
		        if (imagePath != "") 
		        {
		            // The path after the provider authority is the same relative asset path
		            // getPhotoAssetPath builds, e.g.
		            // ".../FileAssetProvider/Gallery160264/gallery_828331_685324_160264/a.jpg" for
		            // an entry "a.jpg".
		            Uri photoUri = Uri.parse(
		            	"content://com.evnelia.flash.offline.provider.FileAssetProvider/" + imagePath);
		        	sendIntent.putExtra(
		                Intent.EXTRA_STREAM, photoUri);
		        }
		        else
		        {
		        	sendIntent = null;
		        }
			}
			if (sendIntent != null) 
			{  
	        	sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));  
	        }
			return sendIntent;
		}
		return null;
	}
	
	/**
	 * Maps a pager position to an asset path by prefixing the fixed folder to that entry of the
	 * photo_files array. Position 0 with entry "a.jpg" gives the folder plus "a.jpg"; out-of-range
	 * positions give "", which every caller tests for.
	 */
	private String getPhotoAssetPath(int position)
	{
		String folderName = "Gallery160264/" + "gallery_828331_685324_160264/";
		// Re-read from resources on each call; the array order defines the page order shared with
		// the adapter.
		String[] photoFilenames 
			= getResources().getStringArray(R.array.Gallery160264_photo_files);
		if ((position >= 0) && (position < photoFilenames.length) 
			&& (photoFilenames[position] != ""))
		{
			return folderName + photoFilenames[position];
		}
		return "";
	}
	
	/**
	 * Sets the selected image as wallpaper directly on old devices, otherwise
	 * calls an activity to set the selected image.
	 * @see #copyImageToGallery(int, boolean)
	 */
	private void setPhotoAs(int position)
	{
		if (!wallpaperEnabled)
		{
			return;
		}
		
		// Devices older than GINGERBREAD that lack set-as support get the asset written directly
		// with WallpaperManager.setStream, and no copy is made.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperSupport.supportsSetAs()))
		{
			String imagePath = getPhotoAssetPath(position);
			if (imagePath != "") 
			{
				try 
		        {
		        	/* Indicate to the ACTION_WALLPAPER_CHANGED receiver 
		        		that a new wallpaper has been chosen and committed
		        		by the WallpaperManager.  */
		        	wallpaperPending = true; 
		        	InputStream imageIn = getResources().getAssets().open(imagePath);
		        	WallpaperManager wallpaperManager 
		        		= WallpaperManager.getInstance(this);
		            try
		            {
		            	wallpaperManager.setStream(imageIn); 
		            }
		            finally
		            {
		            	// The stream is closed even if setStream throws; any IOException, from
		            	// open or set, reaches the catch, which clears wallpaperPending so the
		            	// receiver will not report success.
		            	imageIn.close();
		            }
		            
		            /* Detect that the user has set the wallpaper. */
		            getActivityTitleForAnalytics();
		            Analytics.logEvent(
		            	"Photo", "Set as wallpaper", imagePath);
		        } 
				catch (IOException ex) 
		        {
		        	/* Reset the wallpaper updating state. */
		        	wallpaperPending = false;
		        	
		            Toast.makeText(this, R.string.failed_to_set_wallpaper, 
		            	Toast.LENGTH_LONG).show();
		        }
			}
			return;
		}
		
		// Otherwise the photo is copied to external storage, resolved to a MediaStore content uri
		// and offered through an ACTION_ATTACH_DATA chooser, letting the user pick what to set it
		// as. wallpaperPending is not set on this path, so no success toast follows.
		if (wallpaperEnabled)
		{
			String imagePath = getPhotoAssetPath(position);
			if (imagePath != "") 
			{
				/* Where the saved image will be recorded. */
				Uri uri = copyImageToGallery(position, wallpaperEnabled); 
				File newFile = new File(uri.getPath());
				
				String filePath = newFile.getAbsolutePath();
				// Looks up the MediaStore row whose DATA column equals the copy's absolute path,
				// so the receiving app gets a content uri rather than a file uri.
				Cursor cursor = getContentResolver().query(
				    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				    new String[] { MediaStore.Images.ImageColumns._ID }, 
				    MediaStore.Images.ImageColumns.DATA + "=? ",
				    new String[] { filePath }, null);
				if (cursor != null && cursor.moveToFirst()) 
				{
					// A found row with _ID 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
					int imageId = cursor.getInt(cursor.getColumnIndex(
						MediaStore.Images.ImageColumns._ID));
					uri = Uri.withAppendedPath(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						String.valueOf(imageId));
				}
				else
				{
					// No row yet, usually because the scan has not finished, so a row is inserted
					// with just the DATA path. If the file is missing, the uri is null and no
					// chooser is started.
					if (newFile.exists()) 
					{
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						uri = getContentResolver().insert(
						    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						    values);
					}
					else
					{
						uri = null;
					}
				}
				if (cursor != null) cursor.close();
						
				if (uri != null)
				{	
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// The grant flags let the chosen app read and write the content uri; the
					// chooser needs FLAG_ACTIVITY_NEW_TASK as it is launched with these extras
					// from a menu callback.
					intent.addFlags(
					    Intent.FLAG_GRANT_READ_URI_PERMISSION |
					    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, 
						getString(R.string.set_as_chooser_title));
					chooser.addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK);

					/* Detect that the user has 'set as' an Image. */
					getActivityTitleForAnalytics();
					Analytics.logEvent(
						"Photo", "Set picture as", imagePath);
					
					try 
			        {
						startActivity(chooser);
			        }
			        catch (ActivityNotFoundException e)
			        {
			        	// When the chooser cannot be started, WallpaperSupport's fallback is shown
			        	// if there is one; otherwise the asset is written directly, the same way
			        	// as the old-device path above.
			        	if (WallpaperSupport.hasFallback())
			        	{
			        		WallpaperSupport.showFallback(this);
			        	}
			        	else
			        	{
			        		try 
			            	{
			        			if (imagePath != "") 
			        			{
			        				try 
			        		        {
			        		        	/* Indicate to the ACTION_WALLPAPER_CHANGED receiver 
			        		        		that a new wallpaper has been chosen and committed
			        		        		by the WallpaperManager.  */
			        		        	wallpaperPending = true; 
			        		        	InputStream imageIn = getResources().getAssets().open(imagePath);
			        		        	WallpaperManager wallpaperManager 
			        		        		= WallpaperManager.getInstance(this);
			        		            try
			        		            {
			        		            	wallpaperManager.setStream(imageIn); 
			        		            }
			        		            finally
			        		            {
			        		            	imageIn.close();
			        		            }
			        		            
			        		            /* Detect that the user has set the wallpaper. */
			        		            getActivityTitleForAnalytics();
			        		            Analytics.logEvent(
			        		            	"Photo", "Set as wallpaper", imagePath);
			        		        } 
			        				catch (IOException ex) 
			        		        {
			        		        	/* Reset the wallpaper updating state. */
			        		        	wallpaperPending = false;
			        		        	
			        		            Toast.makeText(this, R.string.failed_to_set_wallpaper, 
			        		            	Toast.LENGTH_LONG).show();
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
	
	@Override
	protected String getActivityTitleForAnalytics() 
	{
		return getString(R.string.Gallery160264_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() 
	{
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() 
	{
		/* Always use the pinned variant of the detail style. */
		int theme = super.getDetailOverridesResId();
		if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) 
		{
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		} 
		else if (theme == (R.style.DetailOverrides_UnpinnedNoImage)) 
		{
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return theme;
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
		// Parent reachability is decided by the shared static helper with the "material" key.
		return navigationHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() 
	{
		return true;
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	/** 
	 * Handles context menu clicks.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Actions apply to the page currently shown, not to the view that was long-pressed.
		int photoPosition = pager.getCurrentItem();
		if (photoPosition != -1)
		{
			switch (item.getGroupId())
			{
				case WALLPAPER_MENU:
				{
					if (wallpaperEnabled)
					{
						// Goes through the permission check first; setPhotoAs runs only once the
						// storage permission is granted.
						ensureStoragePermission();
					}
					break;
				}
				case ADVANCED_MENU:
				{
					break;
				}
				case SHARE_MENU:
				{
					if (shareEnabled)
					{
						Intent sendIntent = createShareIntent(photoPosition);
						if (sendIntent != null) 
						{  
				            startActivity(sendIntent);
				        }
					}
					break;
				}
				default:
					return super.onContextItemSelected(item);
			} 
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery160264_activity_title);
		
		/* Store/restore in order to handle environment changes like screen rotation. */
		captionsShown = (savedInstanceState != null) 
			? savedInstanceState.getBoolean("CaptionState", true) 
				: captionsEnabled;
			
		// Must exist before setAdapter below, because getItem passes it to every fragment it
		// creates.
		imageLoader = ImageLoader.getInstance(this);
		
		/* Register the receiver to catch wallpaper changes. */
		IntentFilter wallpaperChangeIntentFilter 
    		= new IntentFilter (Intent.ACTION_WALLPAPER_CHANGED); 
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException, so the two must stay together.
		registerReceiver(wallpaperChangeReceiver, wallpaperChangeIntentFilter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages, e.g. 32 px at a display density of
		// 2.0.
		int pagerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, 
				getResources().getDisplayMetrics());
		pager.setPageMargin(pagerMargin);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

	    if (useIntentPosition)
	    {
	    	int selectedPhotoIndex = -1;
	    	
		    Bundle extras = getIntent().getExtras();
		    if (extras != null)
		    	selectedPhotoIndex = extras.getInt("index_position", -1);
		    
		    if (selectedPhotoIndex != -1)
		    {
		    	// Jumps without animation; ViewPager clamps an index beyond the last page to the
		    	// last page.
		    	pager.setCurrentItem(selectedPhotoIndex, false);
		    }
	    }
		
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout),
				AdConfig.contentAdUnit);
	}
	
	/**
	 * Creates the context menu that is displayed on long presses.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu,
		View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
		{
			// The group id, not the item id, tells onContextItemSelected which action was picked;
			// both items use item id 0.
			menu.add(WALLPAPER_MENU, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled)
		{
			menu.add(SHARE_MENU, 0, 0, R.string.photo_context_menu_share);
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
			// Added in code with id R.id.share so onOptionsItemSelected handles it, and only when
			// shareEnabled, so the share case there never sees sharing disabled.
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				    item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() 
	{
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout),
				AdConfig.contentAdUnit);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		/* Clean up registered receivers. */
		unregisterReceiver(wallpaperChangeReceiver);
	}
	
	/**
	 * Handles Options Menu entries.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    /* Handle item selection. */
		switch (item.getItemId())
		{
			// The current page animates its change; every other page the adapter still holds is
			// updated without animation. Pages whose fragment was destroyed or collected are
			// skipped and pick up captionsShown from getItem when they are rebuilt.
			case R.id.captions:
			{
				/* Change the display state. */
				captionsShown = !captionsShown; 
				int currentPosition = pager.getCurrentItem();
				updateFragmentAt(currentPosition, captionsShown, true);
				for (int ix = 0; ix < pagerAdapter.getCount(); ix++)
				{
					/* Only update fragments the adapter still holds. */
					Fragment fragment = null;
					// A cleared or garbage-collected reference yields null, which the check below
					// skips.
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(ix);
					if (fragmentRef != null)
					{
						fragment = fragmentRef.get();
					}
					PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
					if ((ix != currentPosition) && (photoFragment != null))
					{
						photoFragment.setCaptionsVisible(captionsShown, false);
					}
				}
				return true;
			}
			
			case R.id.set_as_wallpaper:
			{
				ensureStoragePermission();
				return true;
			}
			
			case R.id.share:
			{
				startActivity(createShareIntent(pager.getCurrentItem()));
				return true;
			}
		
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Matches the code set in ensureStoragePermission; an empty grantResults, as when the
			// request is interrupted, leaves the wallpaper flow unstarted.
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { setPhotoAs(pager.getCurrentItem()); }
				break;
			}
			default: super.onRequestPermissionsResult(requestCode, permissions, grantResults); break;
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		// onCreate already restored this flag; it is read again here because this callback runs
		// later, after onStart.
		if (savedInstanceState != null)
		{
			/* Store/restore in order to handle environment changes like screen rotation. */
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		// Always call the superclass so it can restore the view hierarchy
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{	
	    super.onSaveInstanceState(savedInstanceState);
	    // Saved under the same "CaptionState" key that onCreate and onRestoreInstanceState read,
	    // so the caption mode survives rotation.
	    if (savedInstanceState != null)
	    {
	    	// Store/restore in order to handle environment changes like screen rotation.
	    	savedInstanceState.putBoolean("CaptionState", captionsShown); 
	    }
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
	protected void setContentView() 
	{
		setContentView(R.layout.photo_main);
	}
	
	/** 
	 * Required to handle the asynchronous notifications from the system 
	 * when the wallpaper changes have been made.
	 * This allows notification to the user that the change has been made after 
	 * the dialog returns.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
        public final void onReceive(Context context, Intent intent) {
            // The broadcast fires for any wallpaper change on the device; a toast appears only
            // while this activity has a direct write pending, and the flag is then cleared so
            // later changes stay silent.
            if (wallpaperPending) 
            {
            	Toast.makeText(context, R.string.wallpaper_set_successfully, 
            		Toast.LENGTH_LONG).show();
            	/* Reset the wallpaper state. */
            	wallpaperPending = false;
            }
        }
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Position to weak fragment reference, letting the caption toggle reach live fragments
		 * without keeping them from being destroyed or collected.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}
		
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);
	        // Clearing the reference makes the caption loop see null for a destroyed page instead
	        // of updating a detached fragment.
	        WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
	        if (fragmentRef != null) {
	            fragmentRef.clear();
	        }
	    }
		
		@Override
		public final int getCount() 
		{
			// The page count comes from photo_files alone; getItem indexes the title and caption
			// arrays with the same position, so they must be at least as long.
			return getResources().getStringArray(R.array.Gallery160264_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) 
		{
			Fragment fragment = null;
			
			Resources resources = getResources();
			if (resources != null)
			{
				String[] photoFiles = 
						resources.getStringArray(R.array.Gallery160264_photo_files);
				String[] photoTitles =
						resources.getStringArray(R.array.Gallery160264_photo_titles);
				String[] photoCaptions =
						resources.getStringArray(R.array.Gallery160264_photo_captions);
				if ((photoFiles != null) && (photoTitles != null) 
					&& (photoCaptions != null))
				{
					String folderName 
						= "Gallery160264/" + "gallery_828331_685324_160264/";
					// Each fragment is given the current captionsShown, so pages rebuilt after a
					// toggle show the new state.
					fragment = PhotoViewerFragment.newInstance(folderName 
						+ photoFiles[position], photoTitles[position], 
							photoCaptions[position], captionsShown, imageLoader);
				}
			}
			
			return fragment;
		}

		@Override
	    public final Object instantiateItem(ViewGroup container, int position) {
	        // Any older reference for this position is cleared and replaced, so the map always
	        // points at the fragment the superclass returned last.
	        Object object = super.instantiateItem(container, position);
	        if (object != null)
	        {
	        	PhotoViewerFragment fragment = (PhotoViewerFragment) object;
		        WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
		        if (fragmentRef != null) {
		            fragmentRef.clear();
		        }
		        fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
	        }
	        return object;
	    }
	}
}
