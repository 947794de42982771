/*
 * Shows the bundled gallery images in a swipeable pager and lets the user toggle captions, share
 * the current image and set it as wallpaper. Each page index is turned into an asset path that
 * feeds both the pager fragments and the share and wallpaper actions. The wallpaper action goes
 * through checkPermissionThenSetWallpaper, then (directly or via onRequestPermissionsResult)
 * setPhotoAs, which either streams the asset to WallpaperManager or copies it with saveImage and
 * offers an ACTION_ATTACH_DATA chooser. Caption visibility lives in captionsShown, is saved under
 * "CaptionState" and is pushed to page fragments through applyFragmentState. wallpaperPending
 * links a direct wallpaper set to the success toast shown by the receiver registered in onCreate
 * and unregistered in onDestroy.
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

/**
 * Full-screen pager over the bundled gallery images. Page index i maps to entry i of the
 * Gallery160262_photo_files, _photo_titles and _photo_captions arrays. The onPageScrolled and
 * onPageSelected overrides below are the pager's page-change callbacks.
 */
public class Gallery160262_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
  /**
   * Shared by all instances of this activity; isParentReachable asks it about the "material"
   * parent.
   */
  private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
  
  PhotoViewPager              pager;
  PhotoPagerAdapter           pagerAdapter;
  int                         lastIndex = -1;
  /**
   * When true, onCreate moves the pager to the page given by the "index_position" intent extra.
   */
  private boolean             restoreIndexFromIntent = true;
  /**
   * Fixed when the activity object is built; it decides whether the wallpaper menu entries exist
   * and whether setPhotoAs does anything.
   */
  private boolean             wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
  private boolean             shareEnabled = true;
  private boolean             captionsEnabled = true;
  /**
   * Held in a final field so the same object registered in onCreate is the one unregistered in
   * onDestroy.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
  /**
   * Set to true just before a direct WallpaperManager.setStream and reset on IOException, so the
   * receiver's success toast appears only after a wallpaper change started by this activity; the
   * chooser path never sets it.
   */
  private boolean wallpaperPending = false;
  /**
   * Starting value only; onCreate replaces it from the saved state or from captionsEnabled.
   */
  private boolean captionsShown = captionsEnabled;
  /**
   * Fetched in onCreate and handed to every page fragment built by the adapter.
   */
  private ImageLoader imageLoader = null;
  
  // Fields for storage write permission request
  private int storagePermissionRequestCode;


  /**
   * Function to save Assets Image to External Storage.
   *
   * @param fileIndex Index of the image in the photo file list.
   * @param isForWallpaper Whether the image is saved to be used as wallpaper.
   * @return Uri for saved image on external storage.
   */
  private Uri saveImage(int fileIndex, boolean isForWallpaper) {
    // getPhotoPath returns an empty string for an index outside the photo list, in which case
    // nothing is saved and null is returned.
    String sourceImagePath = getPhotoPath(fileIndex);
    Uri sourceUri= null;
    Uri destinationUri = null;
    File destinationFile = null;
    File directoryFile = null;
    String imageBasename = "image";
    String imageExtension = ".jpg";
    String destinationPath = null;
    if (sourceImagePath != "") {
      sourceUri = Uri.parse(sourceImagePath);
      if (sourceUri != null) {
        String imageName = sourceUri.getLastPathSegment();
        // The extension keeps its dot: an asset path ending in "cat.png" gives the segment
        // "cat.png" and the extension ".png".
        int index = imageName.lastIndexOf(".");
        imageExtension = imageName.substring(index);
        // For wallpaper the file is named "wallpaper" plus the source extension, e.g.
        // "wallpaper.png"; uniqueFilePath then turns a taken name into "wallpaper1.png",
        // "wallpaper2.png" and so on.
        if (isForWallpaper) {
          if(imageName != null && !"".equals(imageName)){
            index = imageName.lastIndexOf(".");
            imageExtension = imageName.substring(index);
            imageBasename = "wallpaper";
          } else {
              imageBasename = "wallpaper";
              imageExtension = ".jpg";
              }
        } else {
                if(imageName != null && !"".equals(imageName)) {
                    imageBasename = imageName;
                } else {
                        imageBasename = "image";
                        imageExtension = ".jpg";
                       }
               }


        // Create directory if not already existing
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO) {
	               directoryFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "draw superhero steps by steps");
        } else {
	                   directoryFile = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "draw superhero steps by steps");
                }
        boolean isDirectoryCreated = (directoryFile).exists() ;

        // If mkdirs fails, the later FileOutputStream throws an IOException, which lands in the
        // catch below that deletes the file and shows the failure toast.
        if( isDirectoryCreated == false ){
          isDirectoryCreated = (directoryFile).mkdirs() ;
        }
        destinationPath = directoryFile.getAbsolutePath();
        if (destinationPath != null) {
          destinationPath = uniqueFilePath(destinationPath,
                  imageBasename, imageExtension);
         }
         
        if (destinationPath != null) {
          destinationUri = Uri.parse(destinationPath);
          if (destinationUri != null) {
           destinationFile = new File(destinationUri.getPath());
          }
        }
         
        if (destinationFile != null) {
          try {
            // AssetManager.openFd throws an IOException for an asset stored compressed in the
            // package, which is handled by the same catch as a failed copy.
            copyAssetToFile(
                    getResources().getAssets().openFd(sourceImagePath),
                    destinationFile);
            // Trigger content provider
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
        } catch (IOException e) {
        e.printStackTrace();
        // Removes a partly written file so a failed copy leaves no broken image in Pictures; the
        // toast uses the wallpaper failure text for every save.
        destinationFile.delete();
        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                Toast.LENGTH_LONG).show();
       }
      }
     }    
    }
    // Null only when the asset path was empty or no destination could be formed; the URI is also
    // returned after a failed copy, whose file has been deleted.
    return destinationUri;
  }


  /**
   * Function to find a file with a unique name to save image to.
   *
   * @param folder folder for the image in external storage.
   * @param baseName basename for the image file.
   * @param extension File extension for image file.
   * @return Unique file URI string for the image file.
   */
  private static String uniqueFilePath(String folder, String baseName,
          String extension) {
    File file;
    // Create a new file in the parent folder using the extension
    // provided
    int n = 0;
    // First candidate is the plain name; if "wallpaper.jpg" and "wallpaper1.jpg" both exist, the
    // loop stops at n = 2 and picks "wallpaper2.jpg".
    file = new File(folder, baseName + extension);
    // Test to see if a file with the name exists, if it does, then
    // try another candidate name
    while (file.exists()) {
        // Existence is only tested, not reserved, so the name is unique at the moment of the
        // check.
        n++;
        file = new File(folder, baseName + n + extension);
     }
    return ContentResolver.SCHEME_FILE + "://" + folder + File.separator + file.getName();
  }

  /**
   * Checks the storage write permission. If it is missing, requests it, showing a rationale dialog first when needed.
   * If the permission is already granted, sets the current photo as wallpaper.
   */
  private void checkPermissionThenSetWallpaper() {
    final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    // Stored in a field so the dialog listener, which runs later, requests with the same code that
    // onRequestPermissionsResult switches on.
    storagePermissionRequestCode = Gallery160262_Content.INSTALL_WALLPAPER_PERMISSION_REQUEST_CODE;
    // If we have permission to write to external storage, run the wallpaper installation task now.
    if (ContextCompat.checkSelfPermission(this, permission)
            != PackageManager.PERMISSION_GRANTED) {

        // True when the user denied the request earlier without choosing not to be asked again, so
        // an explanation is shown before asking once more.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // A rationalization message should be shown. The user may have rejected the permission
            // request previously.
            String message = getString(R.string.file_save_permission_request);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Only the positive button requests the permission; the cancel button and
                        // dismissal leave the wallpaper unset.
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Gallery160262_Content.this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    storagePermissionRequestCode );
                            break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(message)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener);

                    // Cancel -> doNothing
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Ask for the permission.
                    ActivityCompat.requestPermissions(Gallery160262_Content.this,
                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            INSTALL_WALLPAPER_PERMISSION_REQUEST_CODE );
                        }
                    } else {
                        // The permission to write to external storage has already been granted.
                        setPhotoAs(pager.getCurrentItem());
                    }
  }

  // Page scrolled: update the caption state of the current and the next page
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
     // While a drag is in progress the current page and the one to its right are both partly
     // visible, so both get the current caption state without animation; position + 1 past the
     // last page is ignored by applyFragmentState.
     applyFragmentState(position, captionsShown, false);
     applyFragmentState(position + 1, captionsShown, false);
  }

  // Page selected
  @Override
  public void onPageSelected(int position) {
      pager.activeItem = null;
      applyFragmentState(position, captionsShown, false);
  }

  // Page scroll state changed
  @Override
  public void onPageScrollStateChanged(int state) {
  }
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
  
   /**
      * Sets the content view for the Activity using the photo_main layout.
      */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main );
    }
  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();    
  }

   /**
    * Gets the analytics category string.
    *
    * @return the analytics category
    */ 
  @Override
  protected String getActivityTypeForAnalytics() {
      return "Photo";
  }

   /**
    * Gets the analytics action string.
    *
    * @return the analytics action string
    */
  @Override
  protected String getActivityTitleForAnalytics() {
      return getString( R.string.Gallery160262_activity_title );
  }

  @Override
  protected void onPause() {
     super.onPause();      
  }   

  @Override
  public boolean onContextItemSelected(MenuItem menuItem) {
    // Group ids tell entries apart here: 1 is the wallpaper entry and 3 the share entry added in
    // onCreateContextMenu; group 2 is consumed with no action.
    int index = pager.getCurrentItem();
    if(index != -1) { 
      switch (menuItem.getGroupId()) {
        case 1:
          if (wallpaperEnabled) {
             checkPermissionThenSetWallpaper();
          }
          break;            
        case 2:
          break;
        case 3:
          if (shareEnabled) {
              Intent intent = createShareIntent(index);
              if (intent != null) {
                  startActivity(intent);
              }
          }
          break;            
        default:
          return super.onContextItemSelected(menuItem);
      }
      return true;
     } else {
         return super.onContextItemSelected(menuItem);
            }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      menu.setHeaderTitle(R.string.photo_context_menu_title);
      if (wallpaperEnabled) {
          // Entries are told apart by group id only, since every item id is Menu.NONE.
          menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
      }
      if (shareEnabled) {
          menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
      }
  }
  
   /**
    * Called for a delayed ad load; loads the content ad.
    */
  @Override
  public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      AdLoader.loadAd(this, findViewById(R.id.contentAdLayout),
              com.evnelia.flash.offline.ads.AdConfig.contentAdUnit);
  }
  
   /**
    * Inflate the menu for the activity.
    *
    * @param menu The option menu that needs to be loaded for the activity.
    *
    * @return the result of the super class implementation.
    */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater menuInflater = getMenuInflater();
      menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
      
      // Removes the caption toggle and the wallpaper entry when those features are off, so
      // onOptionsItemSelected never sees them.
      if (menu != null) {
          if(!captionsEnabled)
              menu.removeItem(R.id.captions);
          if(!wallpaperEnabled)
              menu.removeItem(R.id.set_as_wallpaper);
          }
          
      // Share is added in code with the id R.id.share, which is the id onOptionsItemSelected
      // matches, and shown as a toolbar action.
      if (shareEnabled) {
          MenuItem shareOption = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
          if (shareOption != null) {
              shareOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
              if (shareOption != null) {
                  shareOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                  shareOption.setIcon(R.drawable.ic_share_black_24dp);
                  }
            }
        }
      return super.onCreateOptionsMenu(menu);
  }
  
   /**
    * The framework will call back here after the user responds to the permission requests sent from
    * <code>ActivityCompat.requestPermissions()</code>.
    * Requests other than the storage permission request are passed to the super class.
    */

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode){
            // An empty result array means the request was cancelled; only the first result is read
            // because only one permission is requested with this code.
            case INSTALL_WALLPAPER_PERMISSION_REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission is granted
                    setPhotoAs(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case R.id.share:
          // The share menu item exists only when shareEnabled, which createShareIntent also
          // requires.
          startActivity(createShareIntent(this.pager.getCurrentItem()));
          return true;
      case R.id.set_as_wallpaper:
          checkPermissionThenSetWallpaper();
          return true;
      case R.id.captions:
          // Flips the shared state, animates the change on the current page and sets it at once on
          // every other page whose fragment is still reachable through fragmentRefs.
          captionsShown = !captionsShown;
          int current = pager.getCurrentItem();
          applyFragmentState(current, captionsShown, true);
          // Walks every index, but only pages the adapter has instantiated have a map entry;
          // cleared or collected references give null and are skipped.
          for (int i = 0; i < pagerAdapter.getCount(); ++i) {
              Fragment fragment = null;
              WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
              if (ref != null) {
                  fragment = ref.get();
              }
              PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
              if ((i != current) && (photoFragment != null)) {
                  photoFragment.setCaptionsVisible(captionsShown, false);
              }
          }
          return true;
    }    	
    return super.onOptionsItemSelected(menuItem);
  }

  /**
   * Sets up the photo pager, restores the caption state, moves to the start index passed in the intent and loads
   * the content ad.
   *
   * @param bundle Saved instance state containing the caption state.
   */
    
  @Override
  public void onCreate(Bundle bundle) {

      super.onCreate(bundle);

      // Set title
      setToolbarTitle( R.string.Gallery160262_activity_title );
      
      if (bundle != null) {
          // Defaults to showing captions when the saved state has no "CaptionState" key.
          captionsShown = bundle.getBoolean("CaptionState", true);
      } else {
               captionsShown = captionsEnabled;
      	     }   
      imageLoader = ImageLoader.getInstance(this);
      IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
      // Receives every wallpaper change on the device; WallpaperChangeReceiver uses
      // wallpaperPending to react only to changes this activity started.
      registerReceiver(wallpaperReceiver, filter);

      pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
      pager = findViewById(R.id.pager);
      // Converts a 16 dp gap between pages to pixels, e.g. 32 px on a screen with density 2.0.
      pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
              16, getResources().getDisplayMetrics()));
      pager.setAdapter(pagerAdapter);
      pager.setOnPageChangeListener(this);
      if (restoreIndexFromIntent) {
          Bundle extras = getIntent().getExtras();
          int index = -1;
          if(extras != null) {
              // -1 means no start page was passed, so the pager stays on page 0.
              index = extras.getInt("index_position", -1);
              }
          if (index != -1) {
              pager.setCurrentItem(index, false);
              }
      }
      // Load the content ad
      LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
      AdLoader.loadAd(this, contentAdLayout, com.evnelia.flash.offline.ads.AdConfig.contentAdUnit);        
  }
  
  @Override
  protected boolean isToolbarEnabled() {
      return true;
  }
  
  @Override
  protected boolean getHandleCustomWindowColor() {
      return false;
  }
   
   /**
    * Returns the detail override style resource identifiers to use for this Activity.
    * Unpinned styles are replaced by their pinned variants.
    *
    * @return The detail override style resource identifiers to use for this Activity.
    */
  @Override
   protected int getDetailOverridesResId() {
      int result = super.getDetailOverridesResId(); 

      // Unpinned detail styles are swapped for their pinned variants; any other style id passes
      // through unchanged.
      if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
          result = R.style.DetailOverrides_PinnedWithBackgroundImage;
      } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
              result = R.style.DetailOverrides_PinnedNoImage;
             }
      return result;
   }
   
  /* Whether this Activity is a detail Activity.
   * @return true
   */
   @Override
   protected boolean isDetailActivity() {
      return true;
   }
   
   /**
    * Overrides the base class implementation in order to provide access to the correct activity from among
    * multiple possible activities.
    *
    * @return array a Java String array containing the parent class names, in order of most to least preferred
    */
  @Override   
  public String[] getParentClassNamesArray() {
   
      Resources resources = getResources(); 
      // The parent candidates come from a string array resource, in the preferred order that
      // resource lists.
      return resources.getStringArray(R.array.activity_000_classes);
   }  

  @Override
  protected boolean isParentReachable() { 
      return navigationHelper.isReachable(this, "material");
   }
     
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the success toast once, then clears the flag so later wallpaper changes by
            // other apps show nothing.
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.
                        LENGTH_LONG).show();
                wallpaperPending = false;
                }
         }
    }
           
  @Override
  public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if(outState != null) {
          // Saved under the same key that onCreate and onRestoreInstanceState read back.
          outState.putBoolean("CaptionState", captionsShown);
          }
   }
   
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
      if(savedInstanceState != null) {
            // Assigned before calling super so the restored value is in place whatever the
            // superclass does during restore; it matches what onCreate already read from the same
            // bundle.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
            }
      super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with registerReceiver in onCreate; unregistering a receiver that was never registered
    // throws, so the two calls must stay together.
    unregisterReceiver(wallpaperReceiver);
  }
  
  private void applyFragmentState(int index, boolean captionsShown, boolean animating) {
      // Out-of-range indexes, such as position + 1 on the last page or -1, are ignored.
      if (index < 0 || index >= pagerAdapter.getCount()) {
          return;
      }
      // instantiateItem returns the page's existing fragment or builds one through getItem, and it
      // also records the fragment in fragmentRefs.
      PhotoViewerFragment fragment = (PhotoViewerFragment)
              pagerAdapter.instantiateItem(pager, index);
      if (fragment != null) {
          fragment.setCaptionsVisible(captionsShown, animating);
      }
  }
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
      /**
       * Maps each page position to a weak reference to the fragment last instantiated there, so
       * the map never keeps a destroyed fragment alive; filled in instantiateItem and cleared in
       * destroyItem.
       */
      Map<Integer, WeakReference<Fragment>> fragmentRefs
              = new HashMap<Integer, WeakReference<Fragment>>();
    public PhotoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // The page count is the length of the file array, reread from resources on each call; the
        // title and caption arrays need at least as many entries, or getItem indexes past their
        // end.
        return getResources().getStringArray(R.array.Gallery160262_photo_files).length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Resources resources = getResources();
        if (resources != null) {
            String[] urls = resources.getStringArray(R.array.Gallery160262_photo_files);
            String[] titles = resources.getStringArray(R.array.Gallery160262_photo_titles);
            String[] captions = resources.getStringArray(R.array.Gallery160262_photo_captions);
            if ((urls != null) && (titles != null) && (captions != null)) {
                // Uses the same asset folder prefix as getPhotoPath, so pages, sharing and
                // wallpaper all point at the same asset.
                String path = "Gallery160262/gallery_828331_685324_160262/" +urls[position];
                // New pages start with the caption state current at creation time, so pages built
                // after a toggle already match it.
                fragment = PhotoViewerFragment.newInstance(path, titles[position], captions[position], captionsShown, imageLoader);
            }
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item != null) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)item;
            // Clears any older reference for this position before replacing it with the fragment
            // just returned.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
            fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
        }
        return item;
    }

    @Override
     public void destroyItem(ViewGroup container, int position, Object object) {
         super.destroyItem(container, position, object);
         // The map entry stays, but its reference now yields null, which the caption loop in
         // onOptionsItemSelected treats as no fragment.
         WeakReference<Fragment> ref = fragmentRefs.get(position);
         if (ref != null) {
             ref.clear();
        }
    }
 }
 
 private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {

    InputStream is = null ;
    OutputStream os = null ;

    try{
        int size;

        // Copies in 8 KB chunks; read returns -1 at the end of the asset, e.g. a 20000-byte asset
        // is written as 8192, 8192 and 3616 bytes.
        final byte[] buffer = new byte[8192];

        // Initialize given objects
        is = new BufferedInputStream( assetFd.createInputStream()) ;
        os = new BufferedOutputStream(new FileOutputStream(destFile));

        // Copy from input stream to file
        while ((size = is.read(buffer)) != -1){
        // Writes only the bytes just read, since the last read usually fills the buffer only in
        // part.
        os.write( buffer, 0, size ) ;
       }

    } catch( IOException e ) { 
         e.printStackTrace();
         // Rethrown so saveImage's catch deletes the partial file and shows the failure toast.
         throw e;

    } finally {
        try{
            // Closing the buffered output stream also flushes its last buffered bytes to the file;
            // without the close the end of the image would be missing.
            if ( is != null ) is.close();
            if ( os != null ) os.close();
          } catch( IOException e ) {
                    e.printStackTrace();
                    throw e;
          }
     }
  } 

  private Intent createShareIntent(int fileIndex) {
      Intent intent = null;
      if(shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            // The stream extra is a content URI made of the provider authority followed by the
            // asset path, so nothing is copied to storage for sharing.
            intent.setType("image/jpeg");
            String path = getPhotoPath(fileIndex);
            if (path != "") {
                intent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.evnelia.flash.offline.provider.FileAssetProvider/" + path));
            } else {
                intent = null;
            }
        }
      if(intent != null) {
            // Wrapped in a chooser titled with share_using; null when sharing is off or the index
            // has no photo.
            return Intent.createChooser(intent, getString(R.string.share_using));
       } else {
                return null;
              }
   }
   
 private String getPhotoPath(int index) {
     Resources resources = getResources();
     String[] photos = resources.getStringArray(R.array.Gallery160262_photo_files);
     String path = "";
     // With five photos, index 3 gives the folder prefix plus photos[3], while index 5 or -1 gives
     // the empty string that callers test for.
     if (index >= 0 && index < photos.length) {
         if (photos[index] != "") {
             path = "Gallery160262/gallery_828331_685324_160262/" + photos[index];
         }
     }
     return path;
 }


/**
 * Links requestPermissions calls to the matching case in onRequestPermissionsResult; other codes
 * go to the superclass.
 */
private static final int INSTALL_WALLPAPER_PERMISSION_REQUEST_CODE = 2;

   private void setPhotoAs(int index) {
       if (wallpaperEnabled) {
           // Before GINGERBREAD, on devices without set-as support, the asset is streamed straight
           // to WallpaperManager and the method returns without a chooser.
           if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAs()) {
               // Set the wallpaper directly without a chooser
               String path = getPhotoPath(index);
               if (path != "") {
                   try {
                       // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
                       // follows finds the flag already on.
                       wallpaperPending = true;
                       InputStream is = getResources().getAssets().open(path);
                       try {
                           WallpaperManager.getInstance(this).setStream(is);
                       } finally {
                           is.close();
                       }
                       getActivityTitleForAnalytics();
                       Analytics.logEvent("Photo", "Set as wallpaper", path);
                   } catch (IOException e) {
                       wallpaperPending = false;
                       Toast.makeText(this, R.string.failed_to_set_wallpaper,
                               Toast.LENGTH_LONG).show();
                   }
               }
               return;
           }
           if (wallpaperEnabled) {
               String path = getPhotoPath(index);
               if (path != "") {
                   // wallpaperEnabled is true inside this branch, so the copy is saved under the
                   // "wallpaper" base name.
                   Uri savedImageUri = saveImage(index, wallpaperEnabled);
                   File savedFile = new File(savedImageUri.getPath());
                   String imagePath = savedFile.getAbsolutePath();
                   String[] projection = new String[]{ MediaStore.Images.ImageColumns._ID };
                   // Looks up the MediaStore row whose DATA column equals the saved file path; the
                   // media scan started by saveImage may not have added it yet.
                   Cursor cursor = getContentResolver().query(MediaStore.Images.Media
                           .EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.
                           DATA + "=? ", new String[] {imagePath }, null);
                   Uri uri = null;
                   // A found row gives a content URI built from its _ID, e.g. id 42 becomes the
                   // external images URI followed by "/42".
                   if (cursor != null && cursor.moveToFirst()) {
                       int id = cursor.getInt(cursor.getColumnIndex(MediaStore.
                               MediaColumns._ID));
                       uri = Uri.withAppendedPath(MediaStore.Images.Media.
                               EXTERNAL_CONTENT_URI, String.valueOf(id));
                   } else {
                       // When no row exists yet, the file is registered with MediaStore directly
                       // so the chooser still gets a content URI.
                       if (savedFile.exists()) {
                           ContentValues values = new ContentValues();
                           values.put(MediaStore.Images.Media.DATA, imagePath);
                           uri = getContentResolver().insert(MediaStore.Images.Media.
                                   EXTERNAL_CONTENT_URI, values);
                       }
                   }
                   if (cursor != null) cursor.close();

                   if (uri != null) {
                       // ACTION_ATTACH_DATA lets the user pick which app uses the image, such as a
                       // wallpaper or contact photo setter.
                       Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                       intent.setDataAndType(uri, "image/*");
                       intent.putExtra("mimeType", "image/*");
                       // The grant flags let the chosen app open the MediaStore URI.
                       intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                       intent = Intent.createChooser(intent,
                               getString(R.string.set_as_chooser_title));
                       // The chooser is started in a new task.
                       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       getActivityTitleForAnalytics();
                       Analytics.logEvent("Photo", "Set picture as", path);
                       try {
                           startActivity(intent);
                       } catch( ActivityNotFoundException ex ) {
                           // No Activity handles the chooser intent.
                           // In that case, fall back to setting the wallpaper directly.
                           if (WallpaperSupport.hasFallback()) {
                               WallpaperSupport.showFallback(this);
                               return;
                           }
                           try {
                               if (path != "") {
                                   try {
                                       // Same direct setStream path as the pre-GINGERBREAD branch,
                                       // used when no app can handle the chooser.
                                       wallpaperPending = true;
                                       InputStream is = getResources().getAssets().open(path);
                                       try {
                                           WallpaperManager.getInstance(this).setStream(is);
                                       } finally {
                                           is.close();
                                       }
                                       getActivityTitleForAnalytics();
                                       Analytics.logEvent("Photo", "Set as wallpaper", path);
                                   } catch (IOException e) {
                                       wallpaperPending = false;
                                       Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                               Toast.LENGTH_LONG).show();
                                   }
                               }
                           } catch (NullPointerException e) {
                               // Ignored
                           }
                       }
                   }
               }
           }
       }
   }
}
