package com.evnelia.flash.offline;

import android.support.v7.graphics.Target;

/**
 * The eight targets every cached palette is built with, in this order: the six standard vibrant
 * and muted targets, then the most populous colour and the most neutral one. The last two are not
 * exclusive, so they may pick a swatch an earlier target already took.
 */
public final class PaletteTargets {
    public static final Target FIRST = Target.VIBRANT;
    public static final Target SECOND = Target.LIGHT_VIBRANT;
    public static final Target THIRD = Target.DARK_VIBRANT;
    public static final Target FOURTH = Target.MUTED;
    public static final Target FIFTH = Target.LIGHT_MUTED;
    public static final Target SIXTH = Target.DARK_MUTED;
    public static final Target SEVENTH = new Target.Builder()
            .setSaturationWeight(0f).setLightnessWeight(0f).setPopulationWeight(1f)
            .setExclusive(false).build();
    public static final Target EIGHTH = new Target.Builder()
            .setMinimumSaturation(0f).setTargetSaturation(0f).setMaximumSaturation(0.3f)
            .setExclusive(false).build();

    private PaletteTargets() {
    }
}
