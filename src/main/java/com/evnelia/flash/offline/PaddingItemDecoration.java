/*
 * Spaces RecyclerView items evenly: each item gets half the requested gap on every side, and the
 * list gets the same inset as padding, so the space at the edges equals the gap between items.
 * Example: paddingDp 8 gives 4dp per item side, 8dp between two items, and 4 + 4 = 8dp at the list
 * edges.
 */
package com.evnelia.flash.offline;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    private int padding;

    public PaddingItemDecoration(Context context, float paddingDp) {
        // Half the gap is stored in pixels, because two neighbouring items each add their own
        // offset.
        this.padding = DisplayUtils.dpToPx(context, paddingDp / 2.0f);
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // Padding is set only when the left side differs, so setPadding does not run for every
        // item; turning clipToPadding off lets items scroll into the padded area.
        if (recyclerView.getPaddingLeft() != this.padding) {
            recyclerView.setPadding(this.padding, this.padding, this.padding, this.padding);
            recyclerView.setClipToPadding(false);
        }
        rect.top = this.padding;
        rect.bottom = this.padding;
        rect.left = this.padding;
        rect.right = this.padding;
    }
}
