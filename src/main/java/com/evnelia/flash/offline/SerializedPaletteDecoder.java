/*
 * Glide decoder that reads one Java-serialized SerializablePalette from a stream and returns the
 * palette it wraps. Class resolution goes through isPaletteClass, which admits only classes in
 * SerializablePalette's package, java.lang, java.util and primitive arrays. Any other class, and
 * any read or cast failure, comes out as an IOException.
 */
package com.evnelia.flash.offline;

import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class SerializedPaletteDecoder implements ResourceDecoder {
    private static Resource<Palette> readPalette(InputStream inputStream) throws IOException {
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isPaletteClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in palette stream");
                    }
                    return super.resolveClass(desc);
                }
            };
            // A top-level object of another admitted type fails this cast, and the catch turns
            // that into an IOException.
            return new SimpleResource<>(((SerializablePalette) objectInputStream.readObject()).palette);
        } catch (Exception e) {
            throw new IOException("Cannot read palette", e);
        }
    }

    private static boolean isPaletteClass(String name) {
        String element = name.replaceFirst("^\\[+L?", "").replace(";", "");
        // A one-letter remainder after array markers is a primitive element type such as I, so
        // primitive arrays pass.
        if (name.startsWith("[") && element.length() == 1) {
            return true;
        }
        // The prefix is SerializablePalette's package name with its trailing dot, so every class
        // in that package passes.
        return element.startsWith(SerializablePalette.class.getName().substring(0, SerializablePalette.class.getName().lastIndexOf('.') + 1))
                || element.startsWith("java.lang.") || element.startsWith("java.util.");
    }

    @Override
    public final Resource decode(Object obj, int width, int height) throws IOException {
        return readPalette((InputStream) obj);
    }

    @Override
    public final String getId() {
        return SerializedPaletteDecoder.class.getSimpleName();
    }
}
