/*
 * Extends AdProvider without adding members, so native providers form their own type.
 */
package com.evnelia.flash.offline;

public interface NativeAdProvider extends AdProvider {
}
