/*
 * Callback that receives a selected index as an int.
 */
package com.evnelia.flash.offline;

public interface OnIndexSelectedListener {
    void onIndexSelected(int index);
}
