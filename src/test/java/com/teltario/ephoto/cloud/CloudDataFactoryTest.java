// The other version's cloud list: once EPhotoAppImpl has bound the social network server and the
// cloud-storage service (their stand-ins here), CloudDataFactory lists the clouds they offer, and
// a cloud's source reads its albums and photos from their providers, a photo without a size too.
package com.teltario.ephoto.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.provider.SocialNetworkContract;
import com.teltario.service.account.clouds.CloudsProvider;
import com.teltario.service.cloudstorage.dataprovider.DataProvider;
import com.teltario.service.cloudstorage.dataprovider.DataProviderService;
import com.teltario.socialnetwork.SocialNetworkManagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = EPhotoAppImpl.class)
public class CloudDataFactoryTest {
    private EPhotoAppImpl mApp;

    @Before
    public void setUp() {
        mApp = (EPhotoAppImpl) RuntimeEnvironment.getApplication();
        // Installs the social network server, then registers the clouds and data providers under
        // their authorities.
        SocialNetworkManagerTest.installServer(mApp);
        Robolectric.setupContentProvider(CloudsProvider.class, CloudsProvider.AUTHORITY);
        Robolectric.setupContentProvider(DataProvider.class, DataProvider.AUTHORITY);
        // Any bind to the cloudstorage component of DataProviderService gets the binder returned
        // by a service built here; bindCloudService(false) then binds it, and idling the looper
        // delivers the connection callbacks.
        ComponentName name = new ComponentName("com.teltario.service.cloudstorage",
                DataProviderService.class.getName());
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name,
                Robolectric.setupService(DataProviderService.class).onBind(null));
        mApp.bindCloudService(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first listed cloud whose source number matches, or throws AssertionError naming
     * that number.
     */
    private CloudDataFactory.CloudDataBase cloud(int source) {
        for (CloudDataFactory.CloudDataBase data : mApp.getCloudDataFactory().getCloudData()) {
            if (data.getSourceInt() == source) {
                return data;
            }
        }
        throw new AssertionError("no cloud " + source);
    }

    /**
     * Gives the clouds' display names in list order, read through their string resources, so each
     * assertion checks both order and content.
     */
    private ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<String>();
        for (CloudDataFactory.CloudDataBase data : mApp.getCloudDataFactory().getCloudData()) {
            names.add(mApp.getString(data.getStringResId()));
        }
        return names;
    }

    @Test
    public void listsTheCloudsTheServicesOffer() {
        // Both bindings made in setUp must have reported ready.
        assertTrue(mApp.isSNSReady());
        assertTrue(mApp.isCFSReady());
        // Sorted by name; Flickr is not among the social networks the status list reads.
        assertEquals(Arrays.asList("Dropbox", "Facebook", "Google Drive", "Google+ Picasa"), names());
    }

    @Test
    public void localeChangeSortsTheCloudsAgain() {
        // Reverses the factory's shared list in place, so only a new sort after the broadcast can
        // restore the expected order.
        Collections.reverse(mApp.getCloudDataFactory().getCloudData());
        mApp.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Dropbox", "Facebook", "Google Drive", "Google+ Picasa"), names());
    }

    @Test
    public void cloudStorageSourceListsTheServiceFolders() {
        // Cloud 3's source builds the media set for its all path; reload must run before the
        // counts are read.
        MediaSet set = (MediaSet) cloud(3).getSource(mApp).createMediaObject(
                Path.fromString("/dropbox/all"));
        set.reload();
        assertEquals(1, set.getSubMediaSetCount());
        MediaSet folder = set.getSubMediaSet(0);
        assertEquals("Camera Uploads", folder.getName());
        // The folder's first item is b.jpg and it holds two items in all.
        assertEquals("b.jpg", folder.getMediaItem(0, 10).get(0).getName());
        assertEquals(2, folder.getMediaItemCount());
    }

    @Test
    public void socialNetworkSourceListsTheUserAlbums() {
        // Builds the album set's path from the first account user id of cloud 1.
        String[] users = cloud(1).getAccountUserId(mApp);
        MediaSet set = (MediaSet) cloud(1).getSource(mApp).createMediaObject(
                Path.fromString("/facebook/all/" + users[0]));
        set.reload();
        assertEquals("me@example.com", set.getCurrentAccount());
        assertEquals(1, set.getSubMediaSetCount());
        assertEquals("Holiday", set.getSubMediaSet(0).getName());
        // The Holiday album starts with two photos; the test below adds a third.
        assertEquals(2, set.getSubMediaSet(0).getMediaItem(0, 10).size());
    }

    @Test
    public void aPhotoWithoutASizeStaysInItsAlbum() {
        // Inserts a photo row into album fb-album-1 with a name, time and MIME type but no width
        // or height, so the album must still list it.
        ContentValues row = new ContentValues();
        row.put("media_id", "fb-photo-3");
        row.put("raw_album_id", 1);
        row.put("album_id", "fb-album-1");
        row.put("created_time_stamp", 1400000200000L);
        row.put("media_name", "dune.jpg");
        row.put("media_mimetype", "image/jpeg");
        mApp.getContentResolver().insert(SocialNetworkContract.Media.CONTENT_URI, row);
        String[] users = cloud(1).getAccountUserId(mApp);
        MediaSet set = (MediaSet) cloud(1).getSource(mApp).createMediaObject(
                Path.fromString("/facebook/all/" + users[0]));
        set.reload();
        // Three items: the album's two photos plus the one inserted without a size.
        assertEquals(3, set.getSubMediaSet(0).getMediaItem(0, 10).size());
    }

    @Test
    public void aLoginListenerHearsOnlyTheLoginItWaitedFor() {
        // A one-element array lets the anonymous listener increment the count.
        final int[] logins = new int[1];
        // The listener is created with 2, the same number both logins below pass.
        SNSFunctionProxy.setLoginListener(new LoginListener(2) {
            @Override
            public void onLogin() {
                logins[0]++;
            }
        });
        // Logs in twice, running the looper after each; the listener must hear only one of them.
        SNSFunctionProxy.login(2, null, mApp, null);
        shadowOf(Looper.getMainLooper()).idle();
        SNSFunctionProxy.login(2, null, mApp, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logins[0]);
    }
}
