// The time page as EPhoto starts it: one album per month of the pictures, newest month first.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.teltario.ephoto.util.TimeClusterOffset;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class TimesAlbumSetPageTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private EPhoto mEPhoto;

    /**
     * Writes a black 64 x 48 JPEG whose modified time is noon of the given day; month is a
     * zero-based Calendar constant such as Calendar.MAY.
     */
    private static void jpeg(File dir, String name, int year, int month, int day) throws Exception {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, the milliseconds too, so the stamp depends only on the date
        // set next: 3 May 2015 gives 12:00:00.000 local time.
        c.clear();
        c.set(year, month, day, 12, 0, 0);
        TestPictures.jpeg(dir, name, 64, 48, c.getTimeInMillis());
    }

    @Before
    public void setUp() throws Exception {
        // Clears process-wide statics first, because the media store scanned below hands out the
        // same ids that earlier tests used.
        TestPictures.newProcess();
        File root = mFolder.newFolder("sdcard");
        // Two pictures fall in May 2015 and one in March, spread over two folders, so the months
        // rather than the folders must decide the albums.
        jpeg(new File(root, "DCIM/Camera"), "a.jpg", 2015, Calendar.MAY, 3);
        jpeg(new File(root, "Trip"), "b.jpg", 2015, Calendar.MAY, 20);
        jpeg(new File(root, "Trip"), "c.jpg", 2015, Calendar.MARCH, 8);
        TestPictures.scan(root);

        // Starts EPhoto straight on the time page, with selected-cluster 1 in the intent.
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra(EPhoto.ACTION_TARGET_STATE, TimesAlbumSetPage.class.getName())
                .putExtra("selected-cluster", 1);
        mEPhoto = Robolectric.buildActivity(EPhoto.class, intent).setup().get();
    }

    @Test
    public void monthsAreAlbumsWithTheirCountsAndNewestCover() throws Exception {
        TimesAlbumSetPage page = (TimesAlbumSetPage) mEPhoto.getStateManager().getTopState();
        // Reads the page's private adapter through reflection, searching superclasses too.
        TimesAlbumSetDataAdapter slots =
                (TimesAlbumSetDataAdapter) TestPictures.field(page, "mTimesAlbumSetDataAdapter");
        // the slots load on the page's own thread
        for (int i = 0; i < 200 && (slots.size() < 2 || slots.getMediaSet(1) == null); i++) {
            // Up to 200 rounds of a 20 ms sleep plus 20 ms of looper time, about 4 s at most,
            // until there are two slots and the second has its set; after that the asserts report
            // whatever did load.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(2, slots.size());
        // Slot 0 is the newer month, May, which holds a and b.
        assertEquals("MAY", slots.getMediaSet(0).getName());
        // the slot labels draw these counts
        assertEquals(2, TimeClusterOffset.getClusterAlbumCount(0));
        assertEquals(2, slots.getMediaSet(0).getMediaItem(0, 10).size());
        // b, dated 20 May, is newer than a, dated 3 May, so it is the cover.
        assertTrue(slots.getCoverItems(0)[0].getFilePath().endsWith("b.jpg"));
        assertEquals("MAR", slots.getMediaSet(1).getName());
        // March holds only c, so its count is 1.
        assertEquals(1, TimeClusterOffset.getClusterAlbumCount(1));
        assertEquals(1, slots.getMediaSet(1).getMediaItem(0, 10).size());
    }
}
