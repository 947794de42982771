package com.evnelia.flash.offline;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Adds the zero marker byte that PaletteStreamDecoder looks for, then passes the rest to the
 * wrapped encoder.
 */
public class PaletteResourceEncoder implements com.bumptech.glide.load.f {
    private final com.bumptech.glide.load.f<android.support.v7.d.b> encoder;

    public PaletteResourceEncoder(com.bumptech.glide.load.f<android.support.v7.d.b> encoder) {
        this.encoder = encoder;
    }

    private boolean encodePalette(com.bumptech.glide.load.b.l<android.support.v7.d.b> resource, OutputStream outputStream) {
        try {
            // Leading zero byte marks the stream as an encoded palette.
            outputStream.write(0);
            // If the marker write fails, false is returned and the wrapped encoder is never
            // called.
            return this.encoder.a(resource, outputStream);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final String a() {
        return PaletteResourceEncoder.class.getSimpleName();
    }

    @Override
    public final boolean a(Object obj, OutputStream outputStream) {
        return encodePalette((com.bumptech.glide.load.b.l) obj, outputStream);
    }
}
