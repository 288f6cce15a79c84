/*
 * Applies NegativeAction to a two-pixel bitmap through a FilterStack, reads the rendered output
 * through its callback, then undoes and checks that the source pixels come back. waitForOutput
 * blocks on a latch until the stack delivers a bitmap, then runs any posted main-looper work.
 */
package com.teltario.ephoto.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.teltario.ephoto.photoeditor.actions.NegativeAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A one-tap action pushes its filter and the stack renders it; undo takes it back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterStackTest {

    /**
     * The one-element array lets the anonymous callback hand its bitmap out; the latch fails the
     * test if no output arrives within 10 seconds.
     */
    private static Bitmap waitForOutput(FilterStack stack) throws InterruptedException {
        final Bitmap[] out = new Bitmap[1];
        final CountDownLatch latch = new CountDownLatch(1);
        stack.getOutputBitmap(new OnDoneBitmapCallback() {
            @Override
            public void onDone(Bitmap bitmap) {
                out[0] = bitmap;
                latch.countDown();
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    @Test
    public void negativeActionRendersAndUndoRestores() throws Exception {
        Bitmap source = Bitmap.createBitmap(new int[] {Color.rgb(10, 20, 30), Color.WHITE}, 2, 1,
                Bitmap.Config.ARGB_8888);
        FilterStack stack = new FilterStack(source, null);
        new NegativeAction(RuntimeEnvironment.getApplication(), null).begin(stack, null);

        assertTrue(stack.canUndo());
        // Negative subtracts each channel from 255: 10, 20, 30 become 245, 235, 225.
        assertEquals(Color.rgb(245, 235, 225), waitForOutput(stack).getPixel(0, 0));

        // Undo pops the only filter, leaving nothing to undo and the source pixels as the output.
        stack.undo(null);
        assertFalse(stack.canUndo());
        assertEquals(Color.rgb(10, 20, 30), waitForOutput(stack).getPixel(0, 0));
        // Frees the stack once both outputs have been read.
        stack.release();
    }
}
