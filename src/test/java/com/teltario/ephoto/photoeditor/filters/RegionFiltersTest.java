/*
 * Runs the blur and mosaic filters over a 128×128 photo and compares output with input pixel by
 * pixel. Mosaic regions must form uniform 4-pixel blocks inside the region and leave pixels
 * outside it untouched, and the round mosaic must leave its box's corners alone. Blur must spread
 * a single white point and change only the blurred half of the photo.
 */
package com.teltario.ephoto.photoeditor.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.teltario.ephoto.photoeditor.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Blur and mosaic, over the whole photo or a region of it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RegionFiltersTest {

    private static final int SIZE = 128;

    /**
     * A photo whose every pixel differs from its neighbours; its colours survive the RGB_565
     * copies some effects make.
     */
    private static int[] source() {
        int[] pix = new int[SIZE * SIZE];
        for (int i = 0; i < pix.length; i++) {
            // Masking keeps the top 5, 6 and 5 bits of red, green and blue, and OR-ing in the
            // value shifted right fills the freed low bits with copies of the top bits; e.g. r =
            // 0xf8 becomes 0xf8 | 0x07 = 0xff.
            int r = (i * 37) & 0xf8, g = (i * 11) & 0xfc, b = (i * 8) & 0xf8;
            pix[i] = 0xff000000 | (r | r >> 5) << 16 | (g | g >> 6) << 8 | (b | b >> 5);
        }
        return pix;
    }

    private static int[] run(Filter filter, int[] pix) {
        Photo src = Photo.create(Bitmap.createBitmap(pix, SIZE, SIZE, Bitmap.Config.ARGB_8888));
        Photo dst = Photo.create(SIZE, SIZE);
        filter.process(src, dst);
        int[] out = new int[SIZE * SIZE];
        dst.bitmap().getPixels(out, 0, SIZE, 0, 0, SIZE, SIZE);
        return out;
    }

    @Test
    public void mosaicRegionMakesUniformBlocksInsideOnly() {
        MosaicRegionFilter filter = new MosaicRegionFilter();
        filter.setMosaicBounds(new RectF(0.25f, 0.25f, 0.75f, 0.75f));
        int[] in = source();
        int[] out = run(filter, in);
        // Blocks are 128 / 32 = 4 pixels, starting at the region's corner (32, 32).
        for (int y = 32; y < 96; y++) {
            for (int x = 32; x < 96; x++) {
                // x - x % 4 rounds down to the block's first column, e.g. x = 37 gives 36; every
                // pixel must equal its block's top-left pixel.
                assertEquals(out[(y - y % 4) * SIZE + x - x % 4], out[y * SIZE + x]);
            }
        }
        // Two neighbouring blocks differ, which rules out a region filled with one colour.
        assertNotEquals(out[32 * SIZE + 32], out[32 * SIZE + 36]);
        // The first pixel, the last pixel, and pixels just above, left of and below the region
        // keep their input value.
        for (int i : new int[] {0, 31 * SIZE + 40, 40 * SIZE + 31, 96 * SIZE + 50, SIZE * SIZE - 1}) {
            assertEquals(in[i], out[i]);
        }
    }

    @Test
    public void mosaicRoundLeavesTheCornersOfItsBox() {
        MosaicRoundFilter filter = new MosaicRoundFilter();
        filter.setMosaicBounds(new RectF(0.25f, 0.25f, 0.75f, 0.75f));
        int[] in = source();
        int[] out = run(filter, in);
        // (33, 33) lies inside the box but in its corner, so it must stay as in the input.
        assertEquals(in[33 * SIZE + 33], out[33 * SIZE + 33]);
        assertEquals(out[64 * SIZE + 64], out[65 * SIZE + 65]);
    }

    @Test
    public void blurSpreadsAPointOfLight() {
        int[] in = new int[SIZE * SIZE];
        java.util.Arrays.fill(in, 0xff000000);
        in[64 * SIZE + 64] = 0xffffffff;
        BlurFilter filter = new BlurFilter();
        filter.setScale(0.5f);
        int[] out = run(filter, in);
        // The white point loses brightness and its diagonal neighbour gains some, while the far
        // corner stays black.
        assertTrue((out[64 * SIZE + 64] & 0xff) < 255);
        assertTrue((out[65 * SIZE + 65] & 0xff) > 0);
        assertEquals(0xff000000, out[0]);
    }

    @Test
    public void blurRegionKeepsOutsideSharp() {
        BlurRegionFilter filter = new BlurRegionFilter();
        filter.setBlurBounds(new RectF(0.5f, 0f, 1f, 1f));
        int[] in = source();
        int[] out = run(filter, in);
        // The left half was outside the blur bounds and is unchanged, while a pixel in the right
        // half differs from its input.
        assertEquals(in[10 * SIZE + 10], out[10 * SIZE + 10]);
        assertNotEquals(in[10 * SIZE + 100], out[10 * SIZE + 100]);
    }
}
