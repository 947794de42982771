package com.evnelia.flash.offline;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.c_2;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * Turns a cache stream into a palette. A stream that starts with a zero byte holds an encoded
 * palette; any other stream is decoded as a bitmap.
 */
public class PaletteStreamDecoder implements com.bumptech.glide.load.e {
    private final com.bumptech.glide.load.e<InputStream, android.support.v7.d.b> paletteDecoder;
    private final com.bumptech.glide.load.e<InputStream, Bitmap> bitmapDecoder;

    public PaletteStreamDecoder(com.bumptech.glide.load.e<InputStream, android.support.v7.d.b> paletteDecoder,
            com.bumptech.glide.load.e<InputStream, Bitmap> bitmapDecoder) {
        this.paletteDecoder = paletteDecoder;
        this.bitmapDecoder = bitmapDecoder;
    }

    private com.bumptech.glide.load.b.l<android.support.v7.d.b> decodePalette(InputStream inputStream, int width, int height) throws IOException {
        if (!inputStream.markSupported()) {
            // BufferedInputStream supports mark, so after this wrap the peek branch is always
            // taken.
            inputStream = new BufferedInputStream(inputStream);
        }
        if (inputStream.markSupported()) {
            // One byte of read-ahead is enough to peek at the marker and rewind.
            inputStream.mark(1);
            // A leading zero byte marks an encoded palette; anything else is decoded as a bitmap.
            boolean isImage = inputStream.read() != 0;
            inputStream.reset();
            if (isImage) {
                com.bumptech.glide.load.b.l<Bitmap> bitmapResource = this.bitmapDecoder.a(inputStream, width, height);
                try {
                    // Applies the same eight targets in order, one through eight.
                    android.support.v7.d.b palette = new android.support.v7.d.b.a_2(bitmapResource.a()).a()
                            .a(PaletteTargets.FIRST).a(PaletteTargets.SECOND).a(PaletteTargets.THIRD).a(PaletteTargets.FOURTH)
                            .a(PaletteTargets.FIFTH).a(PaletteTargets.SIXTH).a(PaletteTargets.SEVENTH).a(PaletteTargets.EIGHTH).b();
                    // When the first build has no swatches, it is built again with builder.a
                    // cleared.
                    if (Collections.unmodifiableList(palette.a).isEmpty()) {
                        android.support.v7.d.b.a_2 builder = new android.support.v7.d.b.a_2(bitmapResource.a()).a()
                                .a(PaletteTargets.FIRST).a(PaletteTargets.SECOND).a(PaletteTargets.THIRD).a(PaletteTargets.FOURTH)
                                .a(PaletteTargets.FIFTH).a(PaletteTargets.SIXTH).a(PaletteTargets.SEVENTH).a(PaletteTargets.EIGHTH);
                        builder.a.clear();
                        palette = builder.b();
                    }
                    return new c_2<>(palette);
                } finally {
                    // The bitmap is released only after the palette has been built from it.
                    bitmapResource.c();
                }
            } else if (inputStream.read() == 0) {
                return this.paletteDecoder.a(inputStream, width, height);
            } else {
                throw new IOException("Cannot read palette magic.");
            }
        }
        throw new IllegalArgumentException("Cannot peek");
    }

    @Override
    public final com.bumptech.glide.load.b.l a(Object obj, int width, int height) throws IOException {
        return decodePalette((InputStream) obj, width, height);
    }

    @Override
    public final String a() {
        return PaletteStreamDecoder.class.getSimpleName();
    }
}
