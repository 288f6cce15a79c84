/*
 * Passes a two-pixel photo, one warm colour (200, 100, 50) and one neutral gray (90, 90, 90),
 * through one-tap colour filters. Only the negative is checked against exact values; the others
 * are checked for properties of the result.
 */
package com.teltario.ephoto.photoeditor.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.teltario.ephoto.photoeditor.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The one-tap colour filters, each on a photo of two colours. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ColorFiltersTest {

    private static int[] run(Filter filter) {
        Bitmap bmp = Bitmap.createBitmap(new int[] {Color.rgb(200, 100, 50), Color.rgb(90, 90, 90)},
                2, 1, Bitmap.Config.ARGB_8888);
        Photo src = Photo.create(bmp);
        Photo dst = Photo.create(2, 1);
        filter.process(src, dst);
        int[] out = new int[2];
        dst.bitmap().getPixels(out, 0, 2, 0, 0, 2, 1);
        return out;
    }

    @Test
    public void negativeInvertsEachChannel() {
        // Each channel becomes 255 minus itself: 255 − 200 = 55, 255 − 100 = 155, 255 − 50 = 205.
        assertEquals(Color.rgb(55, 155, 205), run(new NegativeFilter())[0]);
    }

    @Test
    public void grayscaleAndDocumentaryGiveEqualChannels() {
        for (Filter f : new Filter[] {new GrayscaleFilter(), new DocumentaryFilter()}) {
            int p = run(f)[0];
            assertEquals(Color.red(p), Color.green(p));
            assertEquals(Color.green(p), Color.blue(p));
        }
    }

    @Test
    public void sepiaTonesGrayBrown() {
        // The gray pixel starts with equal channels, so red > green > blue can only come from the
        // sepia toning.
        int p = run(new SepiaFilter())[1];
        assertTrue(Color.red(p) > Color.green(p) && Color.green(p) > Color.blue(p));
    }
}
