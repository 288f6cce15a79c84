// An Omlet chat (feed) as an album: it lists the feed's pictures that the Omlet app (its stand-in
// provider and service) holds, newest first, with their blob addresses and like counts.
package com.teltario.ephoto.omlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;
import com.coremedia.iso.Hex;

import mobisocial.osm.OsmStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = EPhotoAppImpl.class)
public class OmletChatsAlbumTest {
    /**
     * The application under test, set in setUp and used by every helper.
     */
    private EPhotoAppImpl mApp;

    /** Installs the Omlet app's stand-in: package, provider and bound service. */
    public static void installOmlet(EPhotoAppImpl app) {
        // Registers a package under OmletServiceBinder.OMLET_PACKAGE with version code 129, so
        // lookups through the package manager find it installed.
        PackageInfo info = new PackageInfo();
        info.packageName = OmletServiceBinder.OMLET_PACKAGE;
        info.versionCode = 129;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = OmletServiceBinder.OMLET_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The provider class answers OmletAPI.AUTHORITY, so the feed and object inserts below land
        // in it.
        Robolectric.setupContentProvider(OsmStandIn.Provider.class, OmletAPI.AUTHORITY);
        ComponentName name = new ComponentName(OmletServiceBinder.OMLET_PACKAGE, "mobisocial.osm.OsmService");
        // Any bindService with OmletServiceBinder's intent now connects to this component and the
        // given OsmStandIn.Service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                OmletServiceBinder.getServiceIntent(), name, new OsmStandIn.Service());
    }

    /**
     * Inserts one picture object into a feed. The thumbnail hash is the single byte id and the
     * full-size hash is id + 0x10, e.g. id 11 gives 11 and 27; only the thumbnail blob is stored,
     * under the hex of its hash.
     */
    private void object(long id, long feedId, long time, String likes) {
        ContentValues v = new ContentValues();
        v.put("Id", id);
        v.put("FeedId", feedId);
        v.put("type", "picture");
        v.put("senderId", 7);
        v.put("serverTimestamp", time);
        v.put("thumbnailHash", new byte[] {(byte) id});
        v.put("fullsizeHash", new byte[] {(byte) (id + 0x10)});
        v.put("fullsizeWidth", 640);
        v.put("fullsizeHeight", 480);
        v.put("LikeCount", 2);
        // No likes is stored as an empty byte array rather than passed to hex.
        v.put("EncodedLikes", likes.isEmpty() ? new byte[0] : hex(likes));
        mApp.getContentResolver().insert(OmletAPI.OBJECT_URI, v);
        OsmStandIn.putBlob(Hex.encodeHex(new byte[] {(byte) id}), new byte[] {1, 2, 3});
    }

    /**
     * Turns each pair of hex digits into one byte, e.g. "ff" becomes 255 and the cast makes it -1;
     * an odd final digit is ignored.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Before
    public void setUp() {
        mApp = (EPhotoAppImpl) RuntimeEnvironment.getApplication();
        // Clears data left by an earlier test before the package and provider are set up again.
        OsmStandIn.reset();
        installOmlet(mApp);
        OmletServiceBinder.bindOsmService(mApp);
        // Idles the main looper so the service connection callback runs and
        // OmletServiceBinder.getInstance() is set.
        shadowOf(Looper.getMainLooper()).idle();

        ContentValues feed = new ContentValues();
        feed.put("Id", 3);
        feed.put("Name", "Trip");
        feed.put("Identifier", "feed-3");
        feed.put("RenderableTime", 300);
        mApp.getContentResolver().insert(OmletAPI.FEED_URI, feed);
        // Two pictures in the feed (identity 7 liked the newer one twice), one in another feed.
        object(11, 3, 100, "");
        // With 11 at time 100 above, feed 3 holds two pictures; 13 belongs to feed 4 and must not
        // appear in the album.
        object(12, 3, 200, "0000000700000002");
        object(13, 4, 150, "");
    }

    @After
    public void tearDown() {
        // Unbinds so the next test binds afresh.
        OmletServiceBinder.unbindOsmService(mApp);
    }

    @Test
    public void listsTheFeedsPictures() {
        assertTrue(OmletServiceBinder.getInstance() != null);
        // The album is looked up by its path and feed id 3; its name comes from the feed row.
        OmletChatsAlbum album = OmletChatsAlbum.find(Path.fromString("/omlet/chats/3"), mApp, 3);
        assertEquals("Trip", album.getName());
        // Both pictures' thumbnails are held by the Omlet app, so both count.
        assertEquals(2, album.getMediaItemCount());

        // Reloads before reading so the item list is filled.
        album.reload();
        ArrayList<MediaItem> items = album.getMediaItem(0, 10);
        assertEquals(2, items.size());
        // Items come newest first: 12 at time 200 before 11 at time 100.
        OmletItem newest = (OmletItem) items.get(0);
        assertEquals("/omlet/item/12", newest.getPath().toString());
        // The thumbnail URL is the provider's blob address for the hex of hash {12}, limited to
        // local data.
        assertEquals("content://mobisocial.osm/blobs/" + Hex.encodeHex(new byte[] {12}) + "?localOnly=true",
                newest.getThumbnailUrl().toString());
        assertEquals(640, newest.getWidth());
        // Row 0 of the like array holds identity ids and row 1 their counts.
        assertEquals(7L, newest.getLikeIDsAndCounts()[0][0]);
        assertEquals(2L, newest.getLikeIDsAndCounts()[1][0]);
        assertEquals("/omlet/item/11", items.get(1).getPath().toString());
    }

    @Test
    public void aReloadDuringTheFirstLoadEndsItsWaitingPageTask() throws Exception {
        // Adds 64 pictures at times 1000 to 1063, newer than 11 and 12, so the first page of 64 is
        // full; the (byte) casts of ids above 127 wrap negative but stay distinct.
        for (int i = 0; i < 64; i++) {
            object(100 + i, 3, 1000 + i, "");
        }
        OmletChatsAlbum album = OmletChatsAlbum.find(Path.fromString("/omlet/chats/3"), mApp, 3);
        // A full first page of 64: the older page loads in the background and waits there for
        // the first list, which nobody pages through.
        album.getMediaItem(0, 10);
        // Gives the background page task time to start and begin waiting.
        Thread.sleep(300);
        // The reload must end the waiting task, which drops mTaskCount back to 0.
        album.reloadPhotos();
        // Polls for up to 2 seconds (100 × 20 ms).
        for (int i = 0; i < 100 && album.mTaskCount.get() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, album.mTaskCount.get());
    }
}
