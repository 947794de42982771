/*
 * A grid layout manager that recomputes its column count from the RecyclerView's width once
 * attached. If the width is still zero, it defers to a one-shot global layout listener. With the
 * adaptive grid enabled, it searches upward from the current count for the count whose column
 * width is closest to a reference width split into the current count of columns. Otherwise the
 * count is kept. The RecyclerView is held weakly and cleared on detach.
 */
package com.evnelia.flash.offline;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager
{
  /**
   * Mirrors the last value passed to setSpanCount and serves as the starting count for each
   * recalculation.
   */
  protected int                   spanCount;
  protected WeakReference<RecyclerView> weakRecyclerView = new WeakReference<>(null);

  /**
   * Creates a vertical GridLayoutManager
   *
   * @param context Current context, will be used to access resources.
   * @param spanCount The number of columns in the grid
   */
  public ColumnGridLayoutManager(Context context, int spanCount)
  {
    super(context, spanCount);
  }

  protected final int calculateSpanCount(int prevSpanCount)
  {
    RecyclerView recyclerView = this.weakRecyclerView.get();

    if (recyclerView == null)
    {
      return prevSpanCount;
    }

    if (recyclerView.getWidth() == 0)
    {
      // Each call made while the width is zero registers a new listener. Each listener removes
      // itself after firing once.
      recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountListener(recyclerView));

      return prevSpanCount;
    }

    Context context = recyclerView.getContext();

    if (DisplayUtils.isAdaptiveGridEnabled(context))
    {
      int containerWidth = recyclerView.getWidth();
      // The target column width is the reference width divided by the current count.
      int desiredColumnWidth = DisplayUtils.getReferenceWidth(context) / prevSpanCount;

      int minWidthDelta = Integer.MAX_VALUE;
      int optimalSpanCount = prevSpanCount;
      int prevWidthDelta = Integer.MAX_VALUE;
      // Tries counts from prev to prev+8 and stops once the difference starts growing. For
      // example, container 1080, reference 720 and prev 2 give a target of 360. Count 2 is off by
      // 180, count 3 by 0, and count 4 by 90, which ends the loop with 3.
      for (int x = 0; x < 9; x++)
      {
        int possibleSpanCount = prevSpanCount + x;
        int actualColWidth = containerWidth / possibleSpanCount;
        int absActualColWidth = Math.abs(actualColWidth - desiredColumnWidth);

        if (absActualColWidth < minWidthDelta)
        {
          minWidthDelta = absActualColWidth;
          optimalSpanCount = possibleSpanCount;
        }
        else if (absActualColWidth > prevWidthDelta)
        {
          break;
        }
        prevWidthDelta = absActualColWidth;
      }
      return optimalSpanCount;
    }
    else
    {
      // Both branches return the current count unchanged.
      return recyclerView.getWidth() > 0 ? prevSpanCount : prevSpanCount;
    }
  }

  @Override
  public void onAttachedToWindow(RecyclerView view)
  {
    super.onAttachedToWindow(view);

    // A weak reference lets the view be collected without this manager holding it.
    this.weakRecyclerView = new WeakReference<>(view);

    this.setSpanCount(this.calculateSpanCount(this.spanCount));
  }

  @Override
  public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler)
  {
    super.onDetachedFromWindow(view, recycler);

    this.weakRecyclerView = new WeakReference<>(null);
  }

  @Override
  public void setSpanCount(int spanCount)
  {
    super.setSpanCount(spanCount);

    // Keeps the mirrored field in step with the value stored by the superclass.
    this.spanCount = spanCount;
  }

  /**
   * **********************************************************************************************
   * CLASS: SpanCountListener
   * **********************************************************************************************
   */
  protected final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener
  {
    private RecyclerView recyclerView;

    public SpanCountListener(RecyclerView recyclerView)
    {
      this.recyclerView = recyclerView;
    }

    @Override
    public final void onGlobalLayout()
    {
      // Unregisters itself first so it runs only once, then applies a span count computed from the
      // now-measured width. Releases before Jelly Bean offer only the older removal method.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
      {
        this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
      else
      {
        this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }

      ((GridLayoutManager) this.recyclerView.getLayoutManager()).setSpanCount(ColumnGridLayoutManager.this.calculateSpanCount(ColumnGridLayoutManager.this.spanCount));
    }
  }
}
