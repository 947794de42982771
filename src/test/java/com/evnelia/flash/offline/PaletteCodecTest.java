/*
 * Round-trips palettes through the cache codec. One PaletteStreamDecoder takes either raw image
 * bytes or cached serialized bytes and yields a Palette. PaletteResourceEncoder writes a Palette
 * to bytes that the same decoder reads back. The tests cover a palette built from an image, a
 * serialized stream holding a class that is not a palette, and a black image.
 */
package com.evnelia.flash.offline;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The palette cache codec: image to palette, palette to cache bytes and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PaletteCodecTest {
    /**
     * One decoder serves both kinds of input: the serialized-palette decoder for cache bytes and
     * Glide's StreamBitmapDecoder, bound to the test application, for images.
     */
    private final PaletteStreamDecoder decoder = new PaletteStreamDecoder(new SerializedPaletteDecoder(),
            new StreamBitmapDecoder(RuntimeEnvironment.getApplication()));

    private Palette decode(byte[] bytes) throws IOException {
        InputStream in = new ByteArrayInputStream(bytes);
        // get() unwraps the decoded resource. The 64x64 size matches the images built by png().
        return (Palette) decoder.decode(in, 64, 64).get();
    }

    private static byte[] png(int... colors) {
        int[] pixels = new int[64 * 64];
        for (int i = 0; i < pixels.length; i++) {
            // Spreads the colours in equal consecutive bands. With four colours each band is 1024
            // pixels, so pixel 2048 gives 2048*4/4096 = 2, the third colour.
            pixels[i] = colors[i * colors.length / pixels.length];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so the decoded pixels are exactly the
        // colours given.
        Bitmap.createBitmap(pixels, 64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void paletteFromImageSurvivesTheCache() throws IOException {
        Palette palette = decode(png(Color.RED, Color.RED, Color.BLUE, Color.rgb(200, 220, 80)));
        ByteArrayOutputStream cache = new ByteArrayOutputStream();
        assertTrue(new PaletteResourceEncoder(new SerializedPaletteEncoder()).encode(new SimpleResource<>(palette), cache));

        Palette read = decode(cache.toByteArray());
        // Red fills half the image and the other two colours a quarter each, which gives three
        // distinct swatches.
        assertEquals(3, palette.getSwatches().size());
        assertEquals(palette.getSwatches(), read.getSwatches());
        // The swatch chosen for the FIRST target must match after reading too, not only the swatch
        // list.
        assertEquals(palette.getSwatchForTarget(PaletteTargets.FIRST), read.getSwatchForTarget(PaletteTargets.FIRST));
    }

    @Test
    public void streamNamingAForeignClassIsRefused() throws IOException {
        ByteArrayOutputStream cache = new ByteArrayOutputStream();
        // A single 0 byte goes ahead of the Java object stream, so the bytes have the shape of a
        // cache entry rather than an image.
        cache.write(0);
        new ObjectOutputStream(cache).writeObject(new java.io.File("palette"));
        IOException e = assertThrows(IOException.class, () -> decode(cache.toByteArray()));
        // The refusal must surface as an IOException whose cause is an InvalidClassException.
        assertTrue(e.getCause() instanceof InvalidClassException);
    }

    @Test
    public void allBlackImageStillGivesASwatch() throws IOException {
        Palette palette = decode(png(Color.BLACK));
        assertFalse(palette.getSwatches().isEmpty());
        // Even a single black colour must still give a swatch whose colour is exactly black.
        assertEquals(Color.BLACK, palette.getSwatches().get(0).getRgb());
    }
}
