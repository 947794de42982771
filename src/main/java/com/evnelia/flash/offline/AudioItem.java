/*
 * A Parcelable that carries no fields: writing stores nothing and reading just creates a new
 * instance. The private constructor leaves CREATOR as the only way to obtain one.
 */
package com.evnelia.flash.offline;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable
{
  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags)
  {
  }

  public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>()
  {
    @Override
    public AudioItem createFromParcel(Parcel in)
    {
      return new AudioItem();
    }

    @Override
    public AudioItem[] newArray(int size)
    {
      return new AudioItem[size];
    }
  };

  private AudioItem()
  {
  }
}
