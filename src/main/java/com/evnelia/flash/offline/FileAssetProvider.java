/*
 * A content provider exposing files in the app's assets, using the URI path without its leading
 * slash as the asset name. The open calls return asset file descriptors, and query returns a
 * single row with name, optional size, a fixed JPEG type and a data column. Write operations do
 * nothing. Open failures surface as FileNotFoundException with a localized message.
 */
package com.evnelia.flash.offline;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * \brief Provider for files in the application's assets
 */
public class FileAssetProvider extends ContentProvider
{
  private static String createErrorMessage(Uri uri)
  {
    // The message comes from a string resource, with the URI as its format argument.
    return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
  }

  private AssetManager assets;

  @Override
  public boolean onCreate()
  {
    this.assets = this.getContext().getAssets();
    return true;
  }

  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException
  {
    // For example, the path "/img/a.jpg" becomes the asset name "img/a.jpg".
    String fileName = uri.getPath().substring(1);

    if (fileName != null)
    {
      try
      {
        // AssetManager.openFd works only for assets stored uncompressed in the package. Any
        // IOException becomes FileNotFoundException here.
        return this.assets.openFd(fileName);
      }
      catch (IOException e)
      {
        throw new FileNotFoundException(createErrorMessage(uri));
      }
    }

    throw new FileNotFoundException(createErrorMessage(uri));
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode)
  {
    // Plain file descriptors are not offered; openAssetFile serves as the access path.
    return null;
  }

  @Override
  public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimetype, Bundle opts) throws FileNotFoundException
  {
    // Does the same lookup as openAssetFile; the requested MIME type and options are ignored.
    String fileName = uri.getPath().substring(1);

    if (fileName != null)
    {
      try
      {
        return this.assets.openFd(fileName);
      }
      catch (IOException e)
      {
        throw new FileNotFoundException(createErrorMessage(uri));
      }
    }

    throw new FileNotFoundException(createErrorMessage(uri));
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    String fileName = uri.getPath().substring(1);
    long fileSize = 0;

    if (fileName != null)
    {
      AssetFileDescriptor fd = null;
      try
      {
        // The descriptor is opened only to read the asset length and is closed in the finally
        // block.
        fd = this.assets.openFd(fileName);

        if (fd != null)
        {
          fileSize = fd.getLength();
        }
      }
      catch (IOException e)
      {
        // undetermined file-size
      }
      finally
      {
        try
        {
          if (fd != null)
          {
            fd.close();
          }
        }
        catch (IOException e)
        {
        }
      }
    }

    String[] columns;

    // A zero length, which includes a failed open, drops the SIZE column.
    if (fileSize == 0)
    {
      columns = new String[] { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
    }
    else
    {
      columns = new String[] { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
    }
    MatrixCursor cursor = new MatrixCursor(columns);
    cursor.addRow(fileSize == 0 ? new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() } : new Object[] { uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
    return cursor;
  }

  @Override
  public String getType(Uri uri)
  {
    // Every URI reports image/jpeg, matching the type given in query.
    return "image/jpeg";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    // Writes are not supported: insert returns null, and delete and update report zero rows.
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    return 0;
  }
}
