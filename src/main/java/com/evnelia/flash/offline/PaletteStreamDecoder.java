/*
 * Glide decoder that yields a Palette from a stream holding either an image or a stored palette.
 * It peeks at the first byte: a nonzero byte sends the stream to the bitmap decoder, and a palette
 * is built from that bitmap against eight custom targets. A zero byte, as written by
 * PaletteResourceEncoder, is consumed, and the rest of the stream goes to the palette decoder. The
 * decoded bitmap is recycled once the palette exists, whether or not building it succeeded.
 */
package com.evnelia.flash.offline;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class PaletteStreamDecoder implements ResourceDecoder {
    private final ResourceDecoder<InputStream, Palette> paletteDecoder;
    private final ResourceDecoder<InputStream, Bitmap> bitmapDecoder;

    public PaletteStreamDecoder(ResourceDecoder<InputStream, Palette> paletteDecoder,
            ResourceDecoder<InputStream, Bitmap> bitmapDecoder) {
        this.paletteDecoder = paletteDecoder;
        this.bitmapDecoder = bitmapDecoder;
    }

    private Resource<Palette> decodePalette(InputStream inputStream, int width, int height) throws IOException {
        // Wrapping in BufferedInputStream gives mark support, which the one-byte peek and rewind
        // need.
        if (!inputStream.markSupported()) {
            inputStream = new BufferedInputStream(inputStream);
        }
        if (inputStream.markSupported()) {
            // mark(1) allows exactly one byte to be read before reset returns to it.
            inputStream.mark(1);
            // A leading zero byte marks an encoded palette; anything else is decoded as a bitmap.
            boolean isImage = inputStream.read() != 0;
            // Rewinding means the bitmap decoder, or the check on the palette path, sees the first
            // byte again; an empty stream reads -1, which is nonzero and takes the image path.
            inputStream.reset();
            if (isImage) {
                Resource<Bitmap> bitmapResource = this.bitmapDecoder.decode(inputStream, width, height);
                try {
                    // The builder's default targets are cleared, so only the eight PaletteTargets
                    // profiles are matched.
                    Palette palette = new Palette.Builder(bitmapResource.get()).clearTargets()
                            .addTarget(PaletteTargets.FIRST).addTarget(PaletteTargets.SECOND).addTarget(PaletteTargets.THIRD).addTarget(PaletteTargets.FOURTH)
                            .addTarget(PaletteTargets.FIFTH).addTarget(PaletteTargets.SIXTH).addTarget(PaletteTargets.SEVENTH).addTarget(PaletteTargets.EIGHTH).generate();
                    // When the first build has no swatches, it is built again with the builder's
                    // filters cleared.
                    if (Collections.unmodifiableList(palette.getSwatches()).isEmpty()) {
                        Palette.Builder builder = new Palette.Builder(bitmapResource.get()).clearTargets()
                                .addTarget(PaletteTargets.FIRST).addTarget(PaletteTargets.SECOND).addTarget(PaletteTargets.THIRD).addTarget(PaletteTargets.FOURTH)
                                .addTarget(PaletteTargets.FIFTH).addTarget(PaletteTargets.SIXTH).addTarget(PaletteTargets.SEVENTH).addTarget(PaletteTargets.EIGHTH);
                        // clearFilters removes the builder's default color filter, so colors it
                        // rejected on the first build can form swatches.
                        builder.clearFilters();
                        palette = builder.generate();
                    }
                    return new SimpleResource<>(palette);
                } finally {
                    // Runs on success and on failure, since the bitmap is only needed while the
                    // palette is built.
                    bitmapResource.recycle();
                }
            } else if (inputStream.read() == 0) {
                return this.paletteDecoder.decode(inputStream, width, height);
            } else {
                throw new IOException("Cannot read palette magic.");
            }
        }
        throw new IllegalArgumentException("Cannot peek");
    }

    @Override
    public final Resource decode(Object obj, int width, int height) throws IOException {
        // Unchecked cast: callers must pass an InputStream.
        return decodePalette((InputStream) obj, width, height);
    }

    @Override
    public final String getId() {
        return PaletteStreamDecoder.class.getSimpleName();
    }
}
