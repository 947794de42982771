package com.evnelia.flash.offline;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.f.b_2;

import java.util.Set;

/**
 * Row holder that keeps its binding, a set of observers and a request, as RequestHolder requires.
 */
public final class BindingViewHolder extends RecyclerView.ViewHolder implements RequestHolder {
    public final ViewDataBinding binding;
    /**
     * Starts empty; observers are added and removed from outside.
     */
    public Set<ViewHolderObserver> observers = new android.support.v4.f.b<>();
    private b_2 request;

    public BindingViewHolder(ViewDataBinding binding) {
        super(binding.b_3);
        this.binding = binding;
        // Exposes this holder to the layout as binding variable 26.
        binding.a(26, this);
    }

    @Override
    public final b_2 getRequest() {
        return this.request;
    }

    @Override
    public final void setRequest(b_2 request) {
        this.request = request;
    }
}
