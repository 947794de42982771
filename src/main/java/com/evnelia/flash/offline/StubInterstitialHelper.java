/*
 * InterstitialHelperBase variant whose every check answers false, whose reset does nothing and
 * whose ad type is AdTypes.NONE, so each query it answers reports no interstitial.
 */
package com.evnelia.flash.offline;

import android.app.Activity;

public final class StubInterstitialHelper extends InterstitialHelperBase {
    @Override
    protected final boolean isLoaded() {
        return false;
    }

    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean shouldShow(Activity activity) {
        return false;
    }

    @Override
    protected final void reset() {
    }

    @Override
    protected final int getAdType() {
        return AdTypes.NONE;
    }
}
