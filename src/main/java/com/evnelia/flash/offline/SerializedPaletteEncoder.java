package com.evnelia.flash.offline;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Wraps the palette in SerializablePalette and writes it with Java serialization.
 */
public class SerializedPaletteEncoder implements com.bumptech.glide.load.f {
    private static boolean writePalette(com.bumptech.glide.load.b.l<android.support.v7.d.b> resource, OutputStream outputStream) {
        SerializablePalette serializablePalette = new SerializablePalette(resource.a());
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(serializablePalette);
            // The flush pushes the buffered object data into the stream, which stays open. An
            // IOException returns false.
            objectOutputStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final String a() {
        return SerializedPaletteEncoder.class.getSimpleName();
    }

    @Override
    public final boolean a(Object obj, OutputStream outputStream) {
        return writePalette((com.bumptech.glide.load.b.l) obj, outputStream);
    }
}
