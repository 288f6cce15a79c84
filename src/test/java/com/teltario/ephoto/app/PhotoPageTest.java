// PhotoPage: a VIEW intent on a picture shows it, a swipe moves to the next picture of its album,
// and the details window shows its size and date.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.ui.PhotoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class PhotoPageTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private File mNewest;
    private File mMiddle;
    private EPhoto mEPhoto;
    private PhotoPage mPage;

    @Before
    public void setUp() throws Exception {
        File root = mFolder.newFolder("storage");
        File trip = new File(root, "Pictures/Trip");
        trip.mkdirs();
        TestPictures.jpeg(trip, "a.jpg", 64, 48, Color.RED, Color.RED, 1000000000000L);
        mMiddle = TestPictures.jpeg(trip, "b.jpg", 64, 48, Color.GREEN, Color.GREEN,
                2000000000000L);
        mNewest = TestPictures.jpeg(trip, "c.jpg", 64, 48, Color.BLUE, Color.BLUE,
                3000000000000L);
        TestPictures.mediaStore(root);

        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(TestPictures.imageUri(RuntimeEnvironment.getApplication(),
                        mNewest), "image/jpeg");
        mEPhoto = Robolectric.buildActivity(EPhoto.class, intent).setup().get();
        mPage = (PhotoPage) mEPhoto.getStateManager().getTopState();
        TestPictures.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                draw();
                return mPage.getModel().getMediaItem(PhotoView.NEXT) != null
                        && mPage.getModel().getImage(PhotoView.CURRENT) != null;
            }
        });
    }

    // Lays out and draws the window, which lays out the GL pages.
    private void draw() {
        View decor = mEPhoto.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        decor.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }

    private static String path(File file) throws Exception {
        return file.getCanonicalPath();
    }

    @Test
    public void viewShowsThePictureAndASwipeMovesToTheNext() throws Exception {
        assertEquals(path(mNewest), mPage.getCurrentMediaItem().getFilePath());

        View root = (View) mEPhoto.getGLRoot();
        long t = SystemClock.uptimeMillis();
        int y = root.getHeight() / 2;
        int[] xs = {900, 700, 500, 300, 150};
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 15,
                    MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 150, y, 0));

        assertEquals(path(mMiddle), mPage.getCurrentMediaItem().getFilePath());
        assertEquals(1, mPage.getModel().getCurrentIndex());
    }

    @Test
    public void detailsShowSizeAndDate() throws Exception {
        assertTrue(shadowOf(mEPhoto).clickMenuItem(R.id.action_show_details));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        ArrayList<String> lines = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        String size = mEPhoto.getString(R.string.file_size) + ": "
                + Formatter.formatFileSize(mEPhoto, mNewest.length());
        String time = mEPhoto.getString(R.string.time) + ": "
                + DateFormat.getDateTimeInstance().format(new Date(3000000000000L));
        assertTrue(lines.toString(), lines.contains(size));
        assertTrue(lines.toString(), lines.contains(time));
    }
}
