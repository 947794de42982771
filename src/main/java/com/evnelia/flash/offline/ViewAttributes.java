package com.evnelia.flash.offline;

/**
 * Attribute ids read by the app's custom views, in the ascending order obtainStyledAttributes needs.
 */
public final class ViewAttributes
{
  private ViewAttributes()
  {
  }

  public static final class Styleable
  {
    /**
     * Index 0: ratio flags, 1: height ratio, 2: relative-to view id, 3: width ratio.
     */
    public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

    private Styleable()
    {
    }
  }
}
