/*
 * Glide encoder that writes one zero byte and then hands the resource to a wrapped palette
 * encoder. PaletteStreamDecoder reads that leading zero to tell stored palettes from raw image
 * bytes, so both must agree on the marker.
 */
package com.evnelia.flash.offline;

import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.io.OutputStream;

public class PaletteResourceEncoder implements ResourceEncoder {
    private final ResourceEncoder<Palette> encoder;

    public PaletteResourceEncoder(ResourceEncoder<Palette> encoder) {
        this.encoder = encoder;
    }

    private boolean encodePalette(Resource<Palette> resource, OutputStream outputStream) {
        try {
            // Leading zero byte marks the stream as an encoded palette.
            outputStream.write(0);
            return this.encoder.encode(resource, outputStream);
        } catch (IOException e) {
            // The delegate's encode throws no IOException, so this catch covers writing the marker
            // byte, which is reported as false instead of thrown.
            return false;
        }
    }

    @Override
    public final String getId() {
        return PaletteResourceEncoder.class.getSimpleName();
    }

    @Override
    public final boolean encode(Object obj, OutputStream outputStream) {
        // Unchecked cast: callers must pass a Resource that holds a Palette.
        return encodePalette((Resource) obj, outputStream);
    }
}
