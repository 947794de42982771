/*
 * AdHelperBase variant that turns its ad kind off entirely: it reports itself disabled, rejects
 * every activity, view and view group passed in, and gives a limit of zero.
 */
package com.evnelia.flash.offline;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledNativeHelper extends AdHelperBase {
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean isViewAllowed(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean isGroupAllowed(Activity activity, ViewGroup viewGroup, int i) {
        return false;
    }

    @Override
    protected final int getLimit() {
        return 0;
    }
}
