/*
 * Textures are tested for how they size themselves. BitmapTexture keeps the content size and
 * rounds the texture size up to powers of two, optionally with a one-pixel border on each side.
 * UploadedTexture gets its bitmap from onGetBitmap when needed and again after recycle,
 * StringTexture sizes itself from the paint's text width and font metrics, and NinePatchTexture
 * takes its paddings from a compiled nine-patch chunk. Native graphics mode supplies real bitmaps,
 * text measuring and nine-patch decoding.
 */
package com.teltario.ephoto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextPaint;

import com.teltario.ephoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextureSizeTest {

    @Test
    public void textureSizeIsContentRoundedUpToPowersOfTwo() {
        BitmapTexture texture = new BitmapTexture(
                Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        assertEquals(100, texture.getWidth());
        assertEquals(50, texture.getHeight());
        assertEquals(128, texture.getTextureWidth());
        // 100 rounds up to 128 and 50 to 64.
        assertEquals(64, texture.getTextureHeight());

        // A border takes a pixel on each side: 127 + 2 no longer fits in 128.
        BitmapTexture bordered = new BitmapTexture(
                Bitmap.createBitmap(127, 64, Bitmap.Config.ARGB_8888), true);
        bordered.getWidth();
        assertEquals(256, bordered.getTextureWidth());
        // Width 127 + 2 = 129 rounds to 256, and height 64 + 2 = 66 rounds to 128.
        assertEquals(128, bordered.getTextureHeight());
        // A value that is already a power of two is kept.
        assertEquals(1, BasicTexture.nextPowerOf2(1));
    }

    @Test
    public void recycledContentIsFetchedAgainWhenNeeded() {
        final int[] fetches = {0};
        UploadedTexture texture = new UploadedTexture() {
            @Override
            protected Bitmap onGetBitmap() {
                fetches[0]++;
                return Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888);
            }

            @Override
            protected void onFreeBitmap(Bitmap bitmap) {
                // The bitmaps come from onGetBitmap here, so freeing them means recycling them.
                bitmap.recycle();
            }
        };
        assertFalse(texture.isLoaded());
        assertEquals(5, texture.getHeight());
        // Reading the height fetches the bitmap, even though nothing is uploaded yet, so isLoaded
        // stays false.
        assertTrue(texture.isContentValid());
        texture.recycle();
        assertFalse(texture.isLoaded());
        assertTrue(texture.getContentBitmap() != null);
        // Two fetches: one for the size, and one after recycle dropped the bitmap and
        // getContentBitmap needed it again.
        assertEquals(2, fetches[0]);
    }

    @Test
    public void stringTextureIsSizedToTheText() {
        // 0xffffffff is opaque white in ARGB.
        TextPaint paint = StringTexture.getDefaultPaint(20, 0xffffffff);
        StringTexture texture = StringTexture.newInstance("Albums", paint);
        assertEquals((int) Math.ceil(paint.measureText("Albums")), texture.getWidth());
        // Height is the font metrics' bottom minus top, not the size of the glyphs drawn.
        assertEquals(paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top,
                texture.getHeight());
        // An empty string still makes a one-pixel-wide texture.
        assertEquals(1, StringTexture.newInstance("", 20, 0xffffffff).getWidth());
        // A length limit cuts the text.
        assertTrue(StringTexture.newInstance("A long album title", 20, 0xffffffff, 60f, false)
                .getWidth() <= 60);
    }

    @Test
    public void ninePatchPaddingsComeFromItsChunk() {
        NinePatchTexture texture = new NinePatchTexture(
                RuntimeEnvironment.getApplication(), R.drawable.empty_tile_indexing);
        // A compiled nine-patch resource carries a chunk, which the texture reads for its
        // paddings.
        assertTrue(texture.getNinePatchChunk() != null);
        // The source marks no padding, so the content area is the stretchable middle: pixels
        // 5 to 11 of 16 each way.
        assertEquals(new Rect(5, 5, 5, 5), texture.getPaddings());
        // The compiled image loses the one-pixel marker border of the 18x18 source.
        assertEquals(16, texture.getWidth());

        // A plain image used as a nine-patch has no paddings.
        NinePatchTexture plain = new NinePatchTexture(
                RuntimeEnvironment.getApplication(), R.drawable.action_background);
        // An image with no nine-patch markers yields all-zero paddings.
        assertEquals(new Rect(), plain.getPaddings());
    }
}
