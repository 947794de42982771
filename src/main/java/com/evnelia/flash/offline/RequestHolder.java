package com.evnelia.flash.offline;

import com.bumptech.glide.request.Request;

/**
 * Keeps the Glide request that loads into its view, so it can be found and cleared later.
 */
public interface RequestHolder {
    Request getRequest();

    void setRequest(Request request);
}
