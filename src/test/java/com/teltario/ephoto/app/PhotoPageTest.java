// PhotoPage: a VIEW intent on a picture shows it, a swipe moves to the next picture of its album,
// the details window shows its size and date, and "set as wallpaper" crops it to the wallpaper's size.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.teltario.ephoto.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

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
        File[] trip = TestPictures.trip(mFolder.newFolder("storage"), 64, 48);
        mMiddle = trip[1];
        mNewest = trip[2];
        mEPhoto = TestPictures.viewPhoto(mNewest);
        mPage = (PhotoPage) mEPhoto.getStateManager().getTopState();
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

    @Test
    public void setAsWallpaperCropsToTheWallpapersSize() throws Exception {
        assertTrue(shadowOf(mEPhoto).clickMenuItem(R.id.action_set_wallpaper));
        Intent crop = shadowOf(mEPhoto).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals(TestPictures.imageUri(mEPhoto, mNewest), crop.getData());
        assertEquals(1080, crop.getIntExtra("outputX", 0));
        assertEquals(1920, crop.getIntExtra("outputY", 0));
    }
}
