/*
 * Tests local media served through DataManager over a scanned temporary folder. Set-up writes
 * three photos into a Trip folder and one into Home, each with its own date. It then scans them,
 * builds the app and initialises its source map before any path is resolved. The tests read bucket
 * albums and their items, order items by the sort types, delete one item, and resolve unknown
 * paths and URIs to null.
 */
package com.teltario.ephoto.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.TestPictures;
import com.teltario.ephoto.provider.StampTestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/** DataManager serves a picture folder as "/local/all" albums (one per bucket) and deletes items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalMediaTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private EPhotoApp mApp;
    private DataManager mDataManager;
    private File mTrip;

    @Before
    public void setUp() throws Exception {
        TestPictures.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        File root = mFolder.newFolder("Pictures");
        mTrip = new File(root, "Trip");
        TestPictures.jpeg(mTrip, "b.jpg", 8, 6, 3000000000000L);
        // Written out of date order: b is newest, then c, then a as the oldest. Home's photo dates
        // between a and c.
        TestPictures.jpeg(mTrip, "a.jpg", 8, 6, 1000000000000L);
        TestPictures.jpeg(mTrip, "c.jpg", 8, 6, 2000000000000L);
        TestPictures.jpeg(new File(root, "Home"), "h.jpg", 8, 6, 1500000000000L);
        TestPictures.scan(root);
        mApp = StampTestApp.create(context);
        mDataManager = mApp.getDataManager();
        mDataManager.initializeSourceMap();
    }

    private MediaSet album(String name) {
        // Finds an album by name in the top-level set chosen by getTopSetPath(7), reloading it
        // first. Returns null when no bucket has that name.
        MediaSet all = mDataManager.getMediaSet(mDataManager.getTopSetPath(7));
        all.reload();
        for (int i = 0; i < all.getSubMediaSetCount(); i++) {
            MediaSet set = all.getSubMediaSet(i);
            if (name.equals(set.getName())) return set;
        }
        return null;
    }

    private static String names(ArrayList<MediaItem> items) {
        StringBuilder sb = new StringBuilder();
        for (MediaItem item : items) sb.append(item.getName());
        return sb.toString();
    }

    @Test
    public void albumsAreBucketsWithTheirItems() {
        MediaSet all = mDataManager.getMediaSet("/local/all");
        all.reload();
        assertEquals(2, all.getSubMediaSetCount());
        // the bucket with the newest photo comes first
        assertEquals("Trip", all.getSubMediaSet(0).getName());
        // The total spans both buckets: 3 photos in Trip plus 1 in Home.
        assertEquals(4, all.getTotalMediaItemCount());

        MediaSet trip = album("Trip");
        assertTrue(trip instanceof LocalMergeAlbum);
        assertEquals(3, trip.getMediaItemCount());
        MediaItem first = trip.getMediaItem(0, 1).get(0);
        assertEquals(8, first.getWidth());
        // The path gives back an equal item, its content URI maps back to the same path, and its
        // default set is the Trip album.
        assertEquals(first, mDataManager.getMediaObject(first.getPath()));
        assertEquals(first.getPath(), mDataManager.findPathByUri(first.getContentUri()));
        assertEquals(trip.getPath(), mDataManager.getDefaultSetOf(first.getPath()));
    }

    @Test
    public void sortTypesOrderByNameAndDate() {
        MediaSet trip = album("Trip");
        // Sort 20 gives a, b, c by name. Sort 21 gives b, c, a, newest date first. Sort 22 gives
        // a, c, b, oldest first. The last call starts at index 1 with count 2 in sort 21, so it
        // skips b and returns c then a.
        assertEquals("abc", names(trip.getMediaItem(0, 10, 20)));
        assertEquals("bca", names(trip.getMediaItem(0, 10, 21)));
        assertEquals("acb", names(trip.getMediaItem(0, 10, 22)));
        assertEquals("ca", names(trip.getMediaItem(1, 2, 21)));
    }

    @Test
    public void deleteRemovesRowAndFile() {
        MediaSet trip = album("Trip");
        MediaItem item = trip.getMediaItem(0, 1).get(0);
        Uri uri = item.getContentUri();
        String file = item.getFilePath();
        // Delete removes both the file and the media store row at once. The album count drops to 2
        // only after the idle and a reload.
        mDataManager.delete(item.getPath());

        assertFalse(new File(file).exists());
        Cursor c = mApp.getContentResolver().query(uri, null, null, null, null);
        try {
            assertEquals(0, c.getCount());
        } finally {
            c.close();
        }
        shadowOf(Looper.getMainLooper()).idle();
        trip.reload();
        assertEquals(2, trip.getMediaItemCount());
    }

    @Test
    public void unknownPathsGiveNull() {
        assertNull(mDataManager.getMediaObject("/nosuchsource/x"));
        // The local source is known but id 999 has no row, so the result is null. A set path of a
        // known source still resolves. A URI with another authority maps to nothing, while a video
        // media store URI ending in 7 maps to the local video item path.
        assertNull(mDataManager.getMediaObject("/local/image/item/999"));
        assertNotNull(mDataManager.getMediaSet("/local/image"));
        assertNull(mDataManager.findPathByUri(Uri.parse("content://other/1")));
        assertEquals("/local/video/item/7", mDataManager.findPathByUri(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("7").build())
                .toString());
    }
}
