package com.evnelia.flash.offline;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The viewers' pager. The viewers clear activeItem when a page is selected.
 */
public class PhotoViewPager extends ViewPager {
    public Object activeItem;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
