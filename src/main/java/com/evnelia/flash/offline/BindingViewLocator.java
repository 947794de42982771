/*
 * Contract for finding an item's image view and its content view in a data binding.
 */
package com.evnelia.flash.offline;

import android.databinding.ViewDataBinding;
import android.view.View;

public interface BindingViewLocator {
    View getItemImageView(ViewDataBinding binding);

    View getContentView(ViewDataBinding binding);
}
