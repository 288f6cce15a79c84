// A burst folder's frames are encoded into a GIF (ArcGifEncoder) that GifPlayer2 plays back frame by frame.
package com.teltario.ephoto.animatedgifplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.ArcGifEncoder;
import com.teltario.ephoto.app.GifOnDoneCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Native graphics mode gives Bitmap real pixel storage, so compress, decode and getPixel work on
 * actual colours and the centre-pixel checks below can tell the frames apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifPlayer2Test {
    /**
     * The frame colours, in playback order. nearest maps a pixel back to an index here, and
     * playsFrameByFrame expects the indices to step 0, 1, 2, 0, 1 and so on, modulo this length.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};

    @Test
    public void burstFramesMakeGifThatPlaysFrameByFrame() throws Exception {
        // Builds the burst folder under the emulated external storage. mkdirs must run first, or
        // each FileOutputStream below fails because the folder does not exist yet.
        File burst = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/Burst01");
        burst.mkdirs();
        ArrayList<String> files = new ArrayList<String>();
        for (int i = 0; i < COLOURS.length; i++) {
            // Each frame is one solid colour, so its centre pixel still names the frame after JPEG
            // and GIF encoding blur the exact values.
            Bitmap frame = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            frame.eraseColor(COLOURS[i]);
            File file = new File(burst, "IMG_BURST" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            files.add(file.getPath());
        }
        File gif = new File(Environment.getExternalStorageDirectory(), "P_20140514_120000.gif");
        // The anonymous callback needs a final variable it can still change, so an array is used.
        // done[0] counts onDone calls and done[1] sums every progress value reported.
        final int[] done = new int[2];
        new ArcGifEncoder().doEncode(RuntimeEnvironment.getApplication(), files, 10, 200,
                gif.getPath(), 0, 1400000000000L, new GifOnDoneCallback() {
                    public void onDone() { done[0]++; }
                    public void onCancel() { }
                    public void onException() { }
                    public void onGIFEncoding(int length) { }
                    public void onGIFEncodingProgress(int progress) { done[1] += progress; }
                    public void onFileDamaged() { }
                });
        // Polls for up to 20 s. Each pass idles the main looper so that callbacks posted to it can
        // run and raise done[0].
        long end = System.currentTimeMillis() + 20000;
        while (done[0] == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, done[0]);
        // The progress values must add up to 3, the number of frames written here.
        assertEquals(3, done[1]);
        playsFrameByFrame(gif);
    }

    @Test
    public void gifUnderOneKilobytePlaysFrameByFrame() throws Exception {
        // 8x6, a red, a green and a blue frame, each shown 200 ms: 107 bytes
        String hex = "47494638396108000600810000ff000000ff000000ff00000021f90404140000002c00000000"
                + "08000600000206848fa9cb7d050021f90404140000002c00000000080006000002068c8fa9cb"
                + "7d050021f90404140000002c0000000008000600000206948fa9cb7d05003b";
        File gif = new File(Environment.getExternalStorageDirectory(), "small.gif");
        FileOutputStream out = new FileOutputStream(gif);
        // Parses each pair of hex digits as one byte. write(int) keeps the low eight bits, so
        // values from 0x80 to 0xff come out as single bytes.
        for (int i = 0; i < hex.length(); i += 2) out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        out.close();
        playsFrameByFrame(gif);
    }

    private void playsFrameByFrame(File gif) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifPlayer2.class);
        intent.putExtra("fileUri", Uri.fromFile(gif));
        ActivityController<GifPlayer2> controller =
                Robolectric.buildActivity(GifPlayer2.class, intent).create();
        final GifPlayer2 player = controller.get();
        // the player thread sets each frame and posts it to the main thread: note the frame at the
        // post (the view shows the latest frame when the main thread runs, which may skip one)
        final ArrayList<Bitmap> handed = new ArrayList<Bitmap>();
        final Field frame = GifPlayer2.class.getDeclaredField("showBitmap");
        frame.setAccessible(true);
        Field handler = GifPlayer2.class.getDeclaredField("handler1");
        handler.setAccessible(true);
        // Every send or post on a Handler passes through sendMessageAtTime. Overriding it records
        // showBitmap at the moment a frame is handed to the main thread, then passes the message
        // on unchanged.
        handler.set(player, new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                try {
                    // This runs on the player's thread while the test loop reads the list, so both
                    // sides lock on the list.
                    synchronized (handed) {
                        handed.add((Bitmap) frame.get(player));
                    }
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        });
        controller.start().postCreate(null).resume().visible();
        ImageView view = (ImageView) player.findViewById(R.id.gif_view);
        // run until five frames are handed over and the view shows one of them
        long end = System.currentTimeMillis() + 20000;
        ArrayList<Integer> shown = new ArrayList<Integer>();
        boolean onView = false;
        // Stops once at least five frames have been handed over and the view holds one of them, or
        // after 20 s.
        while (!(shown.size() >= 5 && onView) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (handed) {
                shown.clear();
                // The list is rebuilt from every recorded frame on each pass, mapping each frame's
                // centre pixel to a colour index.
                for (Bitmap b : handed) shown.add(nearest(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
                onView = handed.contains(((BitmapDrawable) view.getDrawable()).getBitmap());
            }
        }
        // Tears down before asserting, so the activity is destroyed whether or not the checks
        // pass.
        controller.pause().stop().destroy();
        assertTrue(onView);
        // The loop may end on its timeout, so four frames are the fewest accepted.
        assertTrue("frames shown: " + shown, shown.size() >= 4);
        assertEquals(0, (int) shown.get(0));
        for (int i = 1; i < shown.size(); i++) {
            assertEquals((shown.get(i - 1) + 1) % COLOURS.length, (int) shown.get(i));
        }
    }

    /**
     * Returns the index of the colour with the smallest squared RGB distance. The strict < keeps
     * the lower index on a tie. Example: pixel (255,16,16) is 512 from red and 122402 from green,
     * so the result is 0.
     */
    private static int nearest(int pixel) {
        int best = 0;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < COLOURS.length; i++) {
            int dr = Color.red(pixel) - Color.red(COLOURS[i]);
            int dg = Color.green(pixel) - Color.green(COLOURS[i]);
            int db = Color.blue(pixel) - Color.blue(COLOURS[i]);
            int dist = dr * dr + dg * dg + db * db;
            if (dist < bestDist) {
                bestDist = dist;
                best = i;
            }
        }
        return best;
    }
}
