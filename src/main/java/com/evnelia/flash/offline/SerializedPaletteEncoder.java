/*
 * Glide encoder that wraps the resource's palette in SerializablePalette and writes it with Java
 * serialization, the format SerializedPaletteDecoder reads back. It writes no marker byte of its
 * own, and an IOException while writing is reported as false.
 */
package com.evnelia.flash.offline;

import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class SerializedPaletteEncoder implements ResourceEncoder {
    private static boolean writePalette(Resource<Palette> resource, OutputStream outputStream) {
        SerializablePalette serializablePalette = new SerializablePalette(resource.get());
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(serializablePalette);
            // Flushing pushes the buffered object data through to the underlying stream, which is
            // left open.
            objectOutputStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final String getId() {
        return SerializedPaletteEncoder.class.getSimpleName();
    }

    @Override
    public final boolean encode(Object obj, OutputStream outputStream) {
        return writePalette((Resource) obj, outputStream);
    }
}
