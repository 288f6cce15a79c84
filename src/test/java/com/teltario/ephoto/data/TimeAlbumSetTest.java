/*
 * Scans dated JPEGs from a temporary Camera folder and checks how TimeAlbumSet splits them into
 * time albums. Each test writes pictures with picture; load then scans them, builds a fresh app's
 * data manager, initializes its source map and reloads /time/album, and count reloads a single
 * album before reading its size. Month albums carry three-letter upper-case names, newest first,
 * and recent pictures also appear in today, yesterday, week and month clusters ahead of them. A
 * picture with no usable date goes to an undated album at the end, and TimeClusterOffset then
 * reports each month album's count and year by index.
 */
package com.teltario.ephoto.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.TestPictures;
import com.teltario.ephoto.provider.StampTestApp;
import com.teltario.ephoto.util.TimeClusterOffset;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/** "/time/album": recent clusters first, then one album per month, newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeAlbumSetTest {
    /**
     * A fixed 24 hours, so offsets built from it can be an hour off a calendar day across a
     * daylight-saving change.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Context mContext;
    private File mDir;
    private int mCount;

    @Before
    public void setUp() throws Exception {
        TestPictures.newProcess();
        // Month names such as MAY and MAR are asserted literally, so the default locale is pinned
        // to US.
        Locale.setDefault(Locale.US);
        mContext = RuntimeEnvironment.getApplication();
        mDir = new File(mFolder.newFolder("Pictures"), "Camera");
        mDir.mkdirs();
    }

    private void picture(long taken) throws Exception {
        // mCount gives each picture a distinct file name, p0.jpg, p1.jpg and so on, and the taken
        // time is passed through to the written file.
        TestPictures.jpeg(mDir, "p" + (mCount++) + ".jpg", 8, 6, taken);
    }

    private static long at(int year, int month, int day, int hour, int minute, int second) {
        // Local time in the default zone; clear() zeroes milliseconds and every field not set, so
        // at(2015, Calendar.MAY, 31, 23, 59, 59) is one second before June's first midnight.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute, second);
        return c.getTimeInMillis();
    }

    private TimeAlbumSet load() {
        TestPictures.scan(mDir.getParentFile());
        // A new app for each load, so its data manager reads the pictures just scanned.
        DataManager dm = StampTestApp.create(mContext).getDataManager();
        dm.initializeSourceMap();
        TimeAlbumSet set = (TimeAlbumSet) dm.getMediaSet("/time/album");
        set.reload();
        return set;
    }

    private static int count(MediaSet album) {
        album.reload();
        return album.getMediaItemCount();
    }

    @Test
    public void picturesOfSeveralMonthsAreGroupedByMonthWithTheirCounts() throws Exception {
        // Two pictures in March 2015, three in May 2015 and one in December 2014 give MAY(3),
        // MAR(2) and DEC(1), newest first across the year boundary.
        picture(at(2015, Calendar.MARCH, 3, 10, 0, 0));
        picture(at(2015, Calendar.MARCH, 28, 10, 0, 0));
        for (int day = 1; day <= 3; day++) {
            picture(at(2015, Calendar.MAY, day, 12, 0, 0));
        }
        picture(at(2014, Calendar.DECEMBER, 24, 20, 0, 0));
        TimeAlbumSet set = load();

        assertEquals(3, set.getSubMediaSetCount());
        String[] names = {"MAY", "MAR", "DEC"};
        int[] counts = {3, 2, 1};
        int[] years = {2015, 2015, 2014};
        for (int i = 0; i < 3; i++) {
            TimeAlbum album = (TimeAlbum) set.getSubMediaSet(i);
            assertEquals(names[i], album.getName());
            assertEquals(TimeAlbumSet.CLUSTER_NORMAL, album.getClusterMode());
            assertEquals(counts[i], count(album));
            // the label of the page reads these
            assertEquals(counts[i], TimeClusterOffset.getClusterAlbumCount(i));
            assertEquals(years[i], TimeClusterOffset.getClusterYear(i));
        }
    }

    @Test
    public void aMonthStartsAtItsFirstMidnight() throws Exception {
        // The two pictures are one second apart across midnight of 1 June, yet fall into JUN and
        // MAY.
        picture(at(2015, Calendar.JUNE, 1, 0, 0, 0));
        picture(at(2015, Calendar.MAY, 31, 23, 59, 59));
        TimeAlbumSet set = load();

        assertEquals(2, set.getSubMediaSetCount());
        assertEquals("JUN", set.getSubMediaSet(0).getName());
        assertEquals(1, count(set.getSubMediaSet(0)));
        assertEquals("MAY", set.getSubMediaSet(1).getName());
        assertEquals(1, count(set.getSubMediaSet(1)));
    }

    @Test
    public void recentClustersSplitAtYesterdayAndSevenDaysBack() throws Exception {
        // Midnight at the start of today in the default zone; the pictures below sit on and just
        // before each boundary.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long todayStart = c.getTimeInMillis();
        long weekStart = todayStart - 7 * DAY;
        // todayStart lands in today, todayStart - 1000 in yesterday, weekStart in the recent week
        // and weekStart - 1000 in the recent month, one picture each; the picture 40 days back is
        // in none of these clusters.
        picture(todayStart);
        picture(todayStart - 1000);
        picture(weekStart);
        picture(weekStart - 1000);
        picture(todayStart - 40 * DAY);
        TimeAlbumSet set = load();

        int[] modes = {TimeAlbumSet.CLUSTER_TODAY, TimeAlbumSet.CLUSTER_YESTERDAY,
                TimeAlbumSet.CLUSTER_RECENT_WEEK, TimeAlbumSet.CLUSTER_RECENT_MONTH};
        for (int i = 0; i < modes.length; i++) {
            TimeAlbum album = (TimeAlbum) set.getSubMediaSet(i);
            assertEquals(modes[i], album.getClusterMode());
            assertEquals(1, count(album));
        }
        assertEquals(mContext.getString(R.string.album_one_week),
                set.getSubMediaSet(2).getName());
        // the month albums after them count every picture again
        int total = 0;
        for (int i = modes.length; i < set.getSubMediaSetCount(); i++) {
            assertEquals(TimeAlbumSet.CLUSTER_NORMAL,
                    ((TimeAlbum) set.getSubMediaSet(i)).getClusterMode());
            total += count(set.getSubMediaSet(i));
        }
        // Five pictures were written, and the month albums together hold all 5.
        assertEquals(5, total);
    }

    @Test
    public void picturesWithoutADateGoToTheUndatedAlbumLast() throws Exception {
        picture(at(2015, Calendar.MAY, 2, 12, 0, 0));
        // One hour after the epoch; the set treats this picture as undated and lists it after the
        // May album.
        picture(60 * 60 * 1000L);
        TimeAlbumSet set = load();

        assertEquals(2, set.getSubMediaSetCount());
        TimeAlbum undated = (TimeAlbum) set.getSubMediaSet(1);
        // The undated album has an empty name, while its action-bar name comes from the
        // unknown_date string.
        assertEquals("", undated.getName());
        assertEquals(mContext.getString(R.string.unknown_date), undated.getNameForActionBar());
        assertEquals(1, count(undated));
        assertEquals(1, count(set.getSubMediaSet(0)));
    }
}
