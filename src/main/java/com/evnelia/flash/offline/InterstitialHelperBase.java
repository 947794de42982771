/*
 * Declares the checks and actions an interstitial ad helper must supply; nothing here has a body,
 * so every behaviour lives in subclasses.
 */
package com.evnelia.flash.offline;

import android.app.Activity;

/**
 * Loads and shows full-screen ads between screens.
 */
public abstract class InterstitialHelperBase {
    protected abstract boolean isLoaded();

    protected abstract boolean isReady();

    protected abstract boolean isEnabled();

    protected abstract boolean shouldShow(Activity activity);

    protected abstract void reset();

    protected abstract int getAdType();
}
