/*
 * Generic contract whose only member reports a size as an int.
 */
package com.evnelia.flash.offline;

public interface Sized<T> {
    int size();
}
