/*
 * Drives PainterActivity under Robolectric with native graphics. setUp hands it a white 300×260
 * photo through the application object and starts it with an edit intent carrying extras. The
 * tests simulate touch strokes on the CanvasView and button clicks, then read back the canvas's
 * work bitmap, the bitmap the activity returns through the application, and the intents it starts.
 * Inserted photos and stickers are first held in embed mode and only land in the work bitmap once
 * focus moves to the note edit space.
 */
package com.teltario.ephoto.photoeditor.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.photoeditor.painter.ui.CanvasView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The painter draws, erases, undoes and redoes, inserts photos, stickers and frames, and hands the result back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterActivityTest {
    private static final Uri PHOTO_URI = Uri.parse("content://media/external/images/media/7");

    private EPhotoApp mApp;
    private PainterActivity mActivity;
    private CanvasView mCanvas;

    @Before
    public void setUp() {
        mApp = (EPhotoApp) RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(300, 260, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // The editor hands its picture over through the application object.
        mApp.setPhotoEditorBitmap(photo);

        Intent intent = new Intent(Intent.ACTION_EDIT, PHOTO_URI);
        intent.setClass(RuntimeEnvironment.getApplication(), PainterActivity.class);
        intent.putExtra("sourcepath", "/sdcard/DCIM/photo.jpg");
        intent.putExtra("favorite", true);
        intent.putExtra("tag", "trip");
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards runs any work the activity posted meanwhile, before the canvas is read.
        mActivity = Robolectric.buildActivity(PainterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        mCanvas = mActivity.mCanvasView;
    }

    @Test
    public void strokeIsDrawnUndoneAndRedone() {
        assertEquals(300, mCanvas.getWidth());
        // The work bitmap holds only what is painted: before any stroke a pixel on the line is
        // fully transparent, not the photo's white.
        assertEquals(0, Color.alpha(pixel(100, 75)));

        stroke(20, 75, 280, 75);
        // A stroke along row 75 paints (230, 0, 18) at x = 100, the pen colour the activity starts
        // with.
        assertEquals(Color.rgb(230, 0, 18), pixel(100, 75));
        assertTrue(mActivity.findViewById(R.id.btn_undo).isEnabled());

        mActivity.findViewById(R.id.btn_undo).performClick();
        assertEquals(0, Color.alpha(pixel(100, 75)));
        // With the only stroke undone there is nothing left to undo, so the button turns off.
        assertFalse(mActivity.findViewById(R.id.btn_undo).isEnabled());

        mActivity.findViewById(R.id.btn_redo).performClick();
        assertEquals(Color.rgb(230, 0, 18), pixel(100, 75));
        assertFalse(mActivity.findViewById(R.id.btn_redo).isEnabled());
    }

    @Test
    public void eraserClearsTheStrokeItCrosses() {
        stroke(20, 75, 280, 75);
        mActivity.findViewById(R.id.btn_eraser_bar).performClick();
        stroke(100, 20, 100, 200);

        // The vertical eraser pass at x = 100 crosses the red line only there, so x = 40 on the
        // same line keeps its colour.
        assertEquals(0, Color.alpha(pixel(100, 75)));
        assertEquals(Color.rgb(230, 0, 18), pixel(40, 75));
    }

    @Test
    public void doneHandsThePaintedPictureToTheEditor() {
        stroke(20, 75, 280, 75);
        mActivity.findViewById(R.id.action_bar_done_btn).performClick();

        Bitmap result = mApp.getPhotoEditorBitmap();
        assertNotNull(result);
        assertEquals(300, result.getWidth());
        assertEquals(260, result.getHeight());
        // OR-ing in full alpha compares the colour alone, whatever alpha the returned bitmap holds
        // at that pixel.
        assertEquals(Color.rgb(230, 0, 18), result.getPixel(100, 75) | 0xff000000);
        // Row 20 was never painted and shows the original photo, so the returned bitmap combines
        // photo and drawing at the photo's own size.
        assertEquals(Color.WHITE, result.getPixel(100, 20));

        // Done reopens the photo editor with the data URI and the three extras from the starting
        // intent, then finishes the painter.
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, next.getAction());
        assertEquals("com.teltario.ephoto.photoeditor.PhotoEditor", next.getComponent().getClassName());
        assertEquals(PHOTO_URI, next.getData());
        assertEquals("/sdcard/DCIM/photo.jpg", next.getStringExtra("sourcepath"));
        assertTrue(next.getBooleanExtra("favorite", false));
        assertEquals("trip", next.getStringExtra("tag"));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void chosenFrameCoversThePicture() {
        mActivity.findViewById(R.id.btn_frame_bar).performClick();
        ViewGroup frames = (ViewGroup) mActivity.findViewById(R.id.frame_linearlayout);
        assertEquals(16, frames.getChildCount());

        frames.getChildAt(2).performClick();
        View frame = mActivity.findViewById(R.id.painter_frame);
        assertNotNull(frame.getBackground());

        mActivity.findViewById(R.id.action_bar_done_btn).performClick();
        // The centre pixel (150, 130) of the result is no longer white, so the chosen frame is
        // drawn into the returned picture.
        assertTrue(Color.WHITE != mApp.getPhotoEditorBitmap().getPixel(150, 130));
    }

    @Test
    public void photoPickedInEPhotoIsEmbeddedIntoTheCanvas() throws Exception {
        mActivity.findViewById(R.id.btn_insert_from_gallery).performClick();
        // The gallery button starts a pick activity for a result; the test answers it below with a
        // file URI to a 120×100 blue PNG.
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals("android.intent.action.Painter", pick.getAction());
        assertEquals("image/*", pick.getType());

        Bitmap blue = Bitmap.createBitmap(120, 100, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.png");
        FileOutputStream out = new FileOutputStream(file);
        blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.EmbedMode);
        // While in embed mode the picked photo is not yet part of the work bitmap.
        assertEquals(0, count(Color.BLUE));

        // Focus leaving the photo for the edit space commits it into the canvas.
        mActivity.noteEditSpaceText.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(mActivity.EmbedMode);
        // After the commit the blue photo's pixels are in the work bitmap, and the embed counts as
        // an undoable step.
        assertTrue(count(Color.BLUE) > 1000);
        assertTrue(mActivity.findViewById(R.id.btn_undo).isEnabled());
    }

    @Test
    public void placedStickerShowsAndIsEmbedded() {
        mActivity.findViewById(R.id.btn_insert_sticker).performClick();
        PainterActivity.mSticker_3.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.EmbedMode);

        mActivity.noteEditSpaceText.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        // sticker03 is a plain square of this colour
        assertTrue(count(0xff474bd1) > 1000);
    }

    @Test
    public void textStylesClearInTheStyleDialogPreview() {
        mActivity.findViewById(R.id.btn_insert_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The style dialog is opened directly; its preview field gets a red span over the first
        // three characters, which clearing styles must remove.
        mActivity.paintText.showEditTextStyleView();
        EditText preview = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.preview_text);
        preview.getText().setSpan(new ForegroundColorSpan(Color.RED), 0, 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mActivity.paintText.onClearStyles();
        assertEquals(0, preview.getText().getSpans(0, 3, ForegroundColorSpan.class).length);
    }

    /**
     * Counts exact ARGB matches in the canvas's work bitmap, so partly blended edge pixels are not
     * counted.
     */
    private int count(int color) {
        Bitmap bitmap = mCanvas.mWorkBitmap;
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }

    private int pixel(int x, int y) {
        return mCanvas.mWorkBitmap.getPixel(x, y);
    }

    /**
     * Sends one down, twenty evenly spaced moves and one up, each one millisecond after the last,
     * then idles the looper so work posted by the canvas runs before the caller checks pixels or
     * buttons.
     */
    private void stroke(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 20; i++) {
            touch(t + i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20);
        }
        touch(t + 21, MotionEvent.ACTION_UP, x1, y1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        mCanvas.dispatchTouchEvent(event);
        // Events from obtain are pooled, so each is recycled once dispatched.
        event.recycle();
    }
}
