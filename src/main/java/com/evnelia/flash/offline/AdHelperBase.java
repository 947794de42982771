package com.evnelia.flash.offline;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Decides whether an ad of one kind may be placed in a screen's ad area.
 */
public abstract class AdHelperBase {
    protected abstract boolean isEnabled();

    protected abstract boolean isViewAllowed(Activity activity, View view);

    public abstract boolean isGroupAllowed(Activity activity, ViewGroup viewGroup, int i);

    protected abstract int getLimit();
}
