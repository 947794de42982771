package com.evnelia.flash.offline;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
   @Override
   public final void a(GlideBuilder builder) {
       // Prefer ARGB_8888: four bytes per pixel, keeping alpha and full color.
       builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
   }

}
