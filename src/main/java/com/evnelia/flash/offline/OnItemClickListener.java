/*
 * Callback for a click on a row, giving the view and its BindingViewHolder.
 */
package com.evnelia.flash.offline;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, BindingViewHolder viewHolder);
}
