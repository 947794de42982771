/*
 * Tints a menu item's icon in place; a null item or a null icon is skipped.
 */
package com.evnelia.flash.offline;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;

public final class MenuIconTinter {
    public static void tint(MenuItem menuItem, int color) {
        if (menuItem != null) {
            Drawable icon = menuItem.getIcon();
            if (icon != null) {
                Drawable drawable = DrawableCompat.wrap(icon);
                // mutate keeps the tint from spreading to other drawables that share this icon's
                // constant state.
                DrawableCompat.setTint(drawable.mutate(), color);
                menuItem.setIcon(drawable);
            }
        }
    }
}
