package com.evnelia.flash.offline;

/**
 * Has no members; it types the observers a BindingViewHolder keeps.
 */
public interface ViewHolderObserver {
}
