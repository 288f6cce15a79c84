// Test fixture: the social app's stand-in provider and service registered, holding the signed-in
// user and three friends (Carol, alice, Bob), each with one album of two photos.
package com.teltario.ephoto.friends;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;

import com.teltario.AMAX.SNS.provider.BuddyBuzzProvider;
import com.teltario.ephoto.app.TestPictures;
import com.teltario.ephoto.provider.EPhotoStampProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

/**
 * Shared setup for the friends tests: setUp fills the two content providers that FriendsActivity
 * reads, so it has to run before any activity is built.
 */
final class FriendsFixture {
    /**
     * The ids follow neither insertion order nor name order, so a test can tell sorting by name
     * from sorting by id. Each id times 100 is that friend's album id, e.g. CAROL gives album
     * "3000" with photos 3001 and 3002.
     */
    static final long CAROL = 30, ALICE = 10, BOB = 20;

    private FriendsFixture() {
    }

    static void setUp() throws Exception {
        TestPictures.newProcess();
        // Runs every AsyncTask body at once on the calling thread, so the provider loads finish
        // inside the test without a background executor.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Both providers are registered under their authorities so the ContentResolver calls below
        // reach them.
        Robolectric.buildContentProvider(EPhotoStampProvider.class).create(EPhotoStampProvider.AUTHORITY);
        Robolectric.buildContentProvider(BuddyBuzzProvider.class).create(BuddyBuzzProvider.AUTHORITY);
        ContentResolver cr = app.getContentResolver();
        // The signed-in user is inserted with my_relation 2 and the friends below with 1; the list
        // tests expect only the relation-1 rows.
        cr.insert(BuddyBuzzProvider.USER_URI, user(1, "Me", 2));
        long[] ids = {CAROL, ALICE, BOB};
        String[] names = {"Carol", "alice", "Bob"};
        for (int i = 0; i < ids.length; i++) {
            cr.insert(BuddyBuzzProvider.USER_URI, user(ids[i], names[i], 1));
            String aid = String.valueOf(ids[i] * 100);
            ContentValues album = new ContentValues();
            album.put("aid", aid);
            album.put("album_from", ids[i]);
            album.put("name", names[i] + "'s album");
            album.put("photo", 2);
            // Distinct update times, 1000 to 1002, in insertion order.
            album.put("updated_time", 1000 + i);
            cr.insert(BuddyBuzzProvider.ALBUM_URI, album);
            for (int k = 0; k < 2; k++) {
                ContentValues photo = new ContentValues();
                // Photo k of a friend gets id*100 + k + 1 as both the numeric object_id and the
                // string photo_id, and album_index k gives its place in the album.
                photo.put("object_id", ids[i] * 100 + k + 1);
                photo.put("photo_id", String.valueOf(ids[i] * 100 + k + 1));
                photo.put("aid", aid);
                photo.put("album_index", k);
                photo.put("photo_url", "file:///nonexistent/" + k + ".jpg");
                photo.put("width", 640);
                photo.put("height", 480);
                photo.put("created_time", 2000 + k);
                photo.put("photo_from", ids[i]);
                cr.insert(BuddyBuzzProvider.PHOTO_URI, photo);
            }
        }
    }

    /**
     * Builds one user row; the image path is derived from the id, so every user gets a different
     * one.
     */
    private static ContentValues user(long id, String name, int relation) {
        ContentValues v = new ContentValues();
        v.put("user_id", id);
        v.put("name", name);
        v.put("image", "http://host/image/" + id + ".jpg");
        v.put("my_relation", relation);
        return v;
    }
}
