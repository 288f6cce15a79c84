/*
 * Builds StampAlbumSet objects over the stamp tables that EPhotoStampManager writes, and checks
 * which favourite and tag albums they list. Each test marks images through the manager first, then
 * constructs a set for a /cluster/{/local/all} stamp path and reloads it. The value reload returns
 * acts as a version: it stays the same across a reload with no change and grows after a rename.
 * The stamp set lists the favourite album even when it is empty, while the
 * stamp_without_empty_album set, built with false, leaves it out.
 */
package com.teltario.ephoto.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.provider.StampTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The favourite and tag albums of a "/cluster/.../stamp" set follow the stamp tables. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StampAlbumSetTest {
    private EPhotoStampManager mManager;
    private EPhotoApp mApp;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        mManager = StampTestApp.newManagerWithProvider(context);
        mApp = StampTestApp.create(context);
    }

    /**
     * No picture is scanned in these tests; marks are made on item paths built here from bare ids.
     */
    private static Path image(long id) {
        return Path.fromString("/local/image/item/" + id);
    }

    @Test
    public void favouriteAndTagAlbumsFollowMarksAndRename() {
        // Two favourites and three images tagged Trip, so the favourite album should count 2 and
        // the Trip album 3.
        mManager.setFavorite(image(1), "a.jpg", 1000L, false);
        mManager.setFavorite(image(2), "b.jpg", 2000L, false);
        mManager.addNewTag("Trip");
        for (int i = 3; i <= 5; i++) {
            mManager.addTagToImage(image(i), "c.jpg", i * 1000L, "Trip");
        }
        StampAlbumSet set = new StampAlbumSet(Path.fromString("/cluster/{/local/all}/stamp"),
                mApp, null, true);
        long version = set.reload();

        assertEquals(2, set.getSubMediaSetCount());
        StampAlbum favorite = (StampAlbum) set.getSubMediaSet(0);
        // The favourite album comes first with stamp type 0, and tag albums follow with type 1.
        assertEquals(0, favorite.getStampType());
        assertEquals("Favorite", favorite.getAlbumTitle());
        assertEquals(2, favorite.getMediaItemCount());
        StampAlbum trip = (StampAlbum) set.getSubMediaSet(1);
        assertEquals(1, trip.getStampType());
        assertEquals("Trip", trip.getName());
        assertEquals(3, trip.getMediaItemCount());
        // A second reload with nothing changed returns the same version.
        assertEquals(version, set.reload());

        mManager.renameTag("Trip", "Journey");
        // Idling the main looper lets the rename's change reach the set, so the next reload
        // returns a newer version and the renamed album still holds its 3 images.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(set.reload() > version);
        assertEquals("Journey", set.getSubMediaSet(1).getName());
        assertEquals(3, set.getSubMediaSet(1).getMediaItemCount());
    }

    @Test
    public void everySetReadsAnewOnceTheStartUpSyncIsDone() {
        StampAlbumSet all = new StampAlbumSet(Path.fromString("/cluster/{/local/all}/stamp"),
                mApp, null, true);
        StampAlbumSet tiles = new StampAlbumSet(
                Path.fromString("/cluster/{/local/all}/stamp_without_empty_album"), mApp, null,
                false);
        all.reload();
        tiles.reload();
        mManager.addNewTag("Trip");
        mManager.addTagToImage(image(3), "c.jpg", 3000L, "Trip");
        // the sync's own changes are not yet notified; the flag alone makes both sets read anew
        StampAlbumSet.setSyncDone(true);
        all.reload();
        tiles.reload();
        assertEquals(2, all.getSubMediaSetCount());
        assertEquals(1, tiles.getSubMediaSetCount());
    }

    @Test
    public void setWithoutEmptyAlbumsLeavesOutAnEmptyFavouriteAlbum() {
        mManager.addNewTag("Trip");
        mManager.addTagToImage(image(3), "c.jpg", 3000L, "Trip");
        StampAlbumSet set = new StampAlbumSet(
                Path.fromString("/cluster/{/local/all}/stamp_without_empty_album"), mApp, null,
                false);
        set.reload();
        assertEquals(1, set.getSubMediaSetCount());
        assertEquals("Trip", set.getSubMediaSet(0).getName());

        // a tag album opened by its path alone is still a tag album
        StampAlbum byPath = new StampAlbum(Path.fromString("/cluster/{/local/all}/stamp/Trip"),
                mApp.getDataManager(), mApp, 0);
        byPath.reload();
        assertEquals(1, byPath.getStampType());
        assertEquals(1, byPath.getMediaItemCount());
    }
}
