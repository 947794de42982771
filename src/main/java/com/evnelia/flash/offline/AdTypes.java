package com.evnelia.flash.offline;

/**
 * Ad type codes; this build shows no ads.
 */
public final class AdTypes {
    public static final int NONE = 0;

    private AdTypes() {
    }
}
