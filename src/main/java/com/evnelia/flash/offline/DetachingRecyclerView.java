/*
 * A RecyclerView that drops its adapter when detached from the window. Passing true to swapAdapter
 * makes RecyclerView remove and recycle the existing item views.
 */
package com.evnelia.flash.offline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView
{
  public DetachingRecyclerView(Context context)
  {
    super(context);
  }

  public DetachingRecyclerView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();

    this.swapAdapter(null, true);
  }
}
