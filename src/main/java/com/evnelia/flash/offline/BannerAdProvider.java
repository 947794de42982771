/*
 * Extends AdProvider without adding members, so banner providers form their own type.
 */
package com.evnelia.flash.offline;

public interface BannerAdProvider extends AdProvider {
}
