// A tap on a friend opens EPhoto on the friend's albums (/friends/all/<id>), whose album holds the
// friend's photos. Each album's finished sync is told to the listener that asked for it.
package com.teltario.ephoto.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.teltario.ephoto.Start;
import com.teltario.ephoto.app.EPhoto;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.FriendsAlbumSetPage;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.friends.album.FriendsImage;
import com.teltario.ephoto.friends.list.AbstractFriendsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendsAlbumsTest {

    @Test
    public void tapOpensTheFriendsAlbumsAndPhotos() throws Exception {
        // Each test prepares the friends data through FriendsFixture, whose BOB and CAROL ids are
        // used below.
        FriendsFixture.setUp();
        FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        // The main looper is idled so the friends_list fragment is in place before it is looked up
        // by tag.
        ShadowLooper.idleMainLooper();
        AbstractFriendsFragment fragment = (AbstractFriendsFragment) activity.getFragmentManager()
                .findFragmentByTag("friends_list");
        // Runs the services started so far, then idles again so their results reach the list
        // before it is clicked.
        Start.runStartedServices(activity.getApplication());
        ShadowLooper.idleMainLooper();

        // performItemClick with no view, at position 1 with id 1.
        fragment.getListView().performItemClick(null, 1, 1);   // Bob
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent opens EPhoto on FriendsAlbumSetPage, with the friend's albums path as
        // media-path and the friend's name as title.
        assertEquals(EPhoto.class.getName(), intent.getComponent().getClassName());
        assertEquals(FriendsAlbumSetPage.class.getName(), intent.getStringExtra("action_target_state"));
        String path = intent.getStringExtra("media-path");
        assertEquals("/friends/all/" + FriendsFixture.BOB, path);
        assertEquals("Bob", intent.getStringExtra("set-title"));

        EPhotoApp app = (EPhotoApp) RuntimeEnvironment.getApplication();
        // Resolves the same path through the app's data manager; Bob has one album holding 2
        // photos.
        MediaSet albums = app.getDataManager().getMediaSet(path);
        albums.reload();
        assertEquals(1, albums.getSubMediaSetCount());
        MediaSet album = albums.getSubMediaSet(0);
        assertEquals("Bob's album", album.getName());
        assertEquals(2, album.getMediaItemCount());
        // Asks for up to 10 items from index 0 and gets the 2 there are, the first with item path
        // /friends/item/2001.
        ArrayList<MediaItem> photos = album.getMediaItem(0, 10);
        assertEquals(2, photos.size());
        assertTrue(photos.get(0) instanceof FriendsImage);
        assertEquals("/friends/item/2001", photos.get(0).getPath().toString());
        // The item path resolves again through the data manager.
        assertEquals(640, ((MediaItem) app.getDataManager()
                .getMediaObject("/friends/item/2002")).getWidth());
    }

    @Test
    public void eachAlbumsSyncIsReportedToItsOwnListener() throws Exception {
        FriendsFixture.setUp();
        EPhotoApp app = (EPhotoApp) RuntimeEnvironment.getApplication();
        final List<String> bob = new ArrayList<String>(), carol = new ArrayList<String>();
        // Each friend's first album asks for a sync with a listener of its own, and each listener
        // records the name of the set it is told about.
        album(app, FriendsFixture.BOB).requestSync((set, result) -> bob.add(set.getName()));
        album(app, FriendsFixture.CAROL).requestSync((set, result) -> carol.add(set.getName()));
        // Running the started services performs the syncs; after idling, each list holds its own
        // album's name first.
        Start.runStartedServices(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper();
        assertEquals("Bob's album", bob.get(0));
        assertEquals("Carol's album", carol.get(0));
    }

    /**
     * First sub-album of the friend's album set, read after a reload.
     */
    private static MediaSet album(EPhotoApp app, long friend) {
        MediaSet albums = app.getDataManager().getMediaSet("/friends/all/" + friend);
        albums.reload();
        return albums.getSubMediaSet(0);
    }
}
