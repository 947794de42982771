package com.evnelia.flash.offline;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

/**
 * Tints a menu item's icon in place; a null item or icon leaves it unchanged.
 */
public final class MenuIconTinter {
    public static void tint(MenuItem menuItem, int i) {
        if (menuItem != null) {
            Drawable icon = menuItem.getIcon();
            if (icon != null) {
                Drawable drawable = android.support.v4.a.a.a_2.e(icon);
                // mutate() keeps the tint off other users that share this drawable's state.
                android.support.v4.a.a.a_2.a(drawable.mutate(), i);
                menuItem.setIcon(drawable);
            }
        }
    }
}
