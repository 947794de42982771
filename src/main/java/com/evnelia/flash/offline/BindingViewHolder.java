/*
 * Wraps a data binding as a RecyclerView view holder, using the binding's root as the item view
 * and handing the holder back to the binding. It also carries a mutable set of observers and the
 * Glide request now tied to the row, read and replaced through the RequestHolder methods.
 */
package com.evnelia.flash.offline;

import android.databinding.ViewDataBinding;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.request.Request;

import java.util.Set;

public final class BindingViewHolder extends RecyclerView.ViewHolder implements RequestHolder {
    public final ViewDataBinding binding;
    /**
     * Mutable and public; callers add and remove observers directly on this set.
     */
    public Set<ViewHolderObserver> observers = new ArraySet<>();
    private Request request;

    public BindingViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        // Exposes this holder to the layout as binding variable 26.
        binding.setVariable(26, this);
    }

    @Override
    public final Request getRequest() {
        return this.request;
    }

    @Override
    public final void setRequest(Request request) {
        // Only stores the reference; the request held before is not cancelled or cleared here.
        this.request = request;
    }
}
