/*
 * Contract for getting an item's image view, or any view by id, from a data binding.
 */
package com.evnelia.flash.offline;

import android.databinding.ViewDataBinding;
import android.view.View;

public interface BindingViewFinder {
    View getItemImageViewFromBinding(ViewDataBinding binding);

    View getViewFromBinding(ViewDataBinding binding, int viewId);
}
