/*
 * An ImageView that sizes itself to keep its drawable's intrinsic aspect ratio. It scales from the
 * available width, from the available height, or fits inside both, depending on flag bits read
 * from styled attributes. Before scaling, the available bounds can be capped by a fraction of an
 * ancestor view's size; that ancestor is found by id while walking up the parent chain. The result
 * is passed to ImageView's own onMeasure as exact specs, with padding added back.
 */
package com.evnelia.flash.offline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView
{
  private final boolean   useWidthRatio;
  private final boolean   useHeightRatio;
  private final int       relativeToId;
  private final double    widthRatio;
  private final double    heightRatio;

  public AspectRatioImageView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    TypedArray a = context.obtainStyledAttributes(attrs, ViewAttributes.Styleable.AspectRatioImageView, defStyle, 0);

    // index 0: ratio flags, 1: height ratio, 2: relative-to view id, 3: width ratio
    this.useWidthRatio = (a.getInt(0, 0) & 0x1) == 0x1;
    // Bit 0x1 derives height from width and bit 0x2 derives width from height; with both set the
    // image is fitted inside both bounds.
    this.useHeightRatio = (a.getInt(0, 0) & 0x2) == 0x2;
    // -1 means no ancestor cap; onMeasure checks for it before walking the parents.
    this.relativeToId = a.getResourceId(2, -1);
    this.widthRatio = a.getFloat(3, 1.0f);
    this.heightRatio = a.getFloat(1, 1.0f);

    // The TypedArray must be recycled only after every value above has been read.
    a.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int paddingWidth = this.getPaddingLeft() + this.getPaddingRight();
    int paddingHeight = this.getPaddingTop() + this.getPaddingBottom();
    // Bounds exclude padding, so scaling works on content size and padding is added back when the
    // exact specs are built.
    double boundWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingWidth;
    double boundHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingHeight;

    // restrict width/height if bounds are exceeded and previously set
    if ((this.relativeToId != -1) && ((this.widthRatio != 1.0) || (this.heightRatio != 1.0)))
    {
      // traverse view hierarchy and get reference relative-to-view
      for (ViewParent parent = this.getParent(); parent instanceof View; parent = parent.getParent())
      {
        View view = (View) parent;
        // The walk stops at the first ancestor whose id matches. If none matches, the bounds stay
        // as the parent gave them.
        if (view.getId() == this.relativeToId)
        {
          // A positive layout-param size is a fixed pixel value; MATCH_PARENT and WRAP_CONTENT are
          // negative, so the measured size is used instead. For example, a 1000 px ancestor with
          // widthRatio 0.5 and 20 px padding gives 480.
          ViewGroup.LayoutParams relativeLP = view.getLayoutParams();

          if (relativeLP != null)
          {
            // get absolute bounds from view and apply given ratios
            double lpWidth = ((relativeLP.width > 0) ? relativeLP.width : view.getMeasuredWidth()) * this.widthRatio - paddingWidth;
            double lpHeight = ((relativeLP.height > 0) ? relativeLP.height : view.getMeasuredHeight()) * this.heightRatio - paddingHeight;

            // use current object bounds if not exceeded target bounds
            if ((lpWidth > 0) && (boundWidth > lpWidth))
            {
              // The cap can only shrink a bound, never enlarge it.
              boundWidth = lpWidth;
            }
            if ((lpHeight > 0) && (boundHeight > lpHeight))
            {
              boundHeight = lpHeight;
            }
          }
          break;
        }
      }
    }

    Drawable d = this.getDrawable();

    if (d != null)
    {
      if (this.useWidthRatio && this.useHeightRatio)
      {
        double iw = d.getIntrinsicWidth();
        double ih = d.getIntrinsicHeight();
        if ((iw > 0) && (ih > 0))
        {
          // For example, bounds of 400x300 and a 200x100 drawable give scale min(2, 3) = 2, so the
          // content is 400x200. The +0.5 rounds to the nearest pixel.
          double scale = Math.min(Math.abs(boundWidth / iw), Math.abs(boundHeight / ih));
          super.onMeasure(MeasureSpec.makeMeasureSpec((int) (iw * scale + 0.5) + paddingWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (ih * scale + 0.5) + paddingHeight, MeasureSpec.EXACTLY));
        }
        else
        {
          // Drawables without an intrinsic size report zero or negative values, so normal
          // ImageView measuring is used.
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      }
      else if (this.useWidthRatio)
      {
        double rw = d.getIntrinsicWidth();
        if (rw > 0)
        {
          // The width spec is kept and the height becomes boundWidth * ih / iw. For example, 300
          // px of width and a 600x400 image give 200 px of content height.
          super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (0.5 + (boundWidth * d.getIntrinsicHeight()) / rw) + paddingHeight, MeasureSpec.EXACTLY));
        }
        else
        {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      }
      else if (this.useHeightRatio)
      {
        double rh = d.getIntrinsicHeight();
        if (rh > 0)
        {
          // This mirrors the width case: the height spec is kept and the width becomes boundHeight
          // * iw / ih.
          super.onMeasure(MeasureSpec.makeMeasureSpec((int) (0.5 + (boundHeight * d.getIntrinsicWidth()) / rh) + paddingWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
        else
        {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      }
      else
      {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
    }
    else
    {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
