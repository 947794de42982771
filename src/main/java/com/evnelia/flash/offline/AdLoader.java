package com.evnelia.flash.offline;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Fills a screen's ad area when the banner helper allows it, and hides the area otherwise. Ads are
 * off in this build, so the area is always hidden.
 */
public final class AdLoader {
    private static final AdHelperBase bannerHelper = new DisabledBannerHelper();

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, null);
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, String adUnit) {
        if (adLayout != null && !bannerHelper.isGroupAllowed(activity, adLayout, 0)) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
