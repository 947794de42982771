package com.evnelia.flash.offline.ads;

/**
 * Ad unit names; ads are off in this build, so no unit is set.
 */
public final class AdConfig {
    public static String contentAdUnit = "";

    private AdConfig() {
    }
}
