/*
 * Runs four effect filters on small single-colour photos under Robolectric and checks the output
 * pixels. The red and blue adjusters are checked against exact values for given slider scales, and
 * the freeze effect against its per-channel rule. The snow effect is checked only for changing at
 * least one pixel.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.filters.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Filters running the asusmca effects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AsusEffectsTest {

    /**
     * Builds an ARGB_8888 source of w×h pixels all of one colour and processes it into a fresh
     * destination photo of the same size. The result is read back into the same array, which is
     * returned.
     */
    private static int[] run(Filter filter, int w, int h, int color) {
        int[] pix = new int[w * h];
        java.util.Arrays.fill(pix, color);
        Photo src = Photo.create(Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888));
        Photo dst = Photo.create(w, h);
        filter.process(src, dst);
        dst.bitmap().getPixels(pix, 0, w, 0, 0, w, h);
        return pix;
    }

    @Test
    public void adjustRedScalesOnlyRed() {
        AdjustRedFilter filter = new AdjustRedFilter();
        filter.setScale(1.0f);
        // The expected values fit a factor of twice the scale on red alone: 1.0 turns 60 into 120
        // and 0 turns it into 0, with green and blue unchanged.
        assertEquals(Color.rgb(120, 80, 40), run(filter, 4, 4, Color.rgb(60, 80, 40))[5]);
        filter.setScale(0f);
        assertEquals(Color.rgb(0, 80, 40), run(filter, 4, 4, Color.rgb(60, 80, 40))[5]);
    }

    @Test
    public void adjustBlueFollowsItsSlider() {
        AdjustBlueFilter filter = new AdjustBlueFilter();
        filter.setScale(0.75f);
        // The same factor on blue: 0.75 × 2 = 1.5, and 40 × 1.5 = 60.
        assertEquals(Color.rgb(60, 80, 60), run(filter, 4, 4, Color.rgb(60, 80, 40))[0]);
    }

    @Test
    public void freezeFollowsTheIceRule() {
        // |r - g - b| * 3 / 2 per channel: (200, 50, 30) gives (180, 270 -> 255, 330 -> 255).
        assertEquals(Color.rgb(180, 255, 255), run(new FreezeFilter(), 3, 3, Color.rgb(200, 50, 30))[4]);
    }

    @Test
    public void snowAddsWhiteFlakes() {
        int[] out = run(new SnowFilter(), 40, 40, Color.BLACK);
        int changed = 0;
        for (int p : out) {
            if (p != Color.BLACK) changed++;
        }
        assertNotEquals(0, changed);
    }
}
