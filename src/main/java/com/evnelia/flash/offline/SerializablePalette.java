package com.evnelia.flash.offline;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable form of a palette. Only the swatches' colours and populations are written, as two
 * int arrays, so the stream names no class outside SerializedPaletteDecoder's whitelist. Reading
 * rebuilds the palette from them with the PaletteTargets.
 */
public class SerializablePalette implements Serializable {
    private static final long serialVersionUID = 1L;
    transient Palette palette;

    public SerializablePalette(Palette palette) {
        this.palette = palette;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        List<Palette.Swatch> swatches = this.palette.getSwatches();
        int[] colors = new int[swatches.size()];
        int[] populations = new int[swatches.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = swatches.get(i).getRgb();
            populations[i] = swatches.get(i).getPopulation();
        }
        out.writeObject(colors);
        out.writeObject(populations);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int[] colors = (int[]) in.readObject();
        int[] populations = (int[]) in.readObject();
        List<Palette.Swatch> swatches = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            swatches.add(new Palette.Swatch(colors[i], populations[i]));
        }
        // A builder takes no empty swatch list; a lone transparent pixel, dropped by the default
        // filter, gives the empty palette instead.
        Palette.Builder builder = swatches.isEmpty()
                ? new Palette.Builder(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) : new Palette.Builder(swatches);
        this.palette = builder.clearTargets()
                .addTarget(PaletteTargets.FIRST).addTarget(PaletteTargets.SECOND).addTarget(PaletteTargets.THIRD).addTarget(PaletteTargets.FOURTH)
                .addTarget(PaletteTargets.FIFTH).addTarget(PaletteTargets.SIXTH).addTarget(PaletteTargets.SEVENTH).addTarget(PaletteTargets.EIGHTH).generate();
    }
}
