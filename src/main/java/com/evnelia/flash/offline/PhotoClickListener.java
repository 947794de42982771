package com.evnelia.flash.offline;

/**
 * Receives the adapter position of the photo tapped in a grid.
 */
public interface PhotoClickListener {
    void onItemClick(int position);
}
