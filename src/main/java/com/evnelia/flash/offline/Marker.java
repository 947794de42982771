/*
 * Empty interface with no members, usable only as a type tag.
 */
package com.evnelia.flash.offline;

public interface Marker {
}
