// Logging in to Facebook through the companion shows its albums and photos in the cloud source.
package com.teltario.ephoto.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.facebook.FacebookLogFunction;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.facebookforasusstudio.FacebookForAsusStudio;
import com.teltario.gallerynet.cloud.facebook.FacebookLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    @Test
    public void loginShowsTheCloudAlbumsWithTheirPhotos() throws Exception {
        EPhotoAppImpl app = (EPhotoAppImpl) RuntimeEnvironment.getApplication();
        CompanionTestSupport.install(app);
        CompanionTestSupport.seedFacebook(app, CompanionTestSupport.startPhotoServer());
        shadowOf(Looper.getMainLooper()).idle(); // the application's bind gets the companion's service

        MediaSet albums = app.getDataManager().getMediaSet("/facebook/all");
        albums.reload();
        // The companion already holds the seeded albums, yet the source is empty before login.
        assertEquals(0, albums.getSubMediaSetCount());
        assertFalse(LogFunction.isLogined(CloudUtils.STR_FACEBOOK, app));

        // Settings' login: the data warning (not on Wi-Fi), then FacebookForAsusStudio, which
        // opens the companion's sign-in screen.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity stands in for settings so the activities it starts can be read back
        // from its shadow.
        new FacebookLogFunction().login(settings);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent studio = shadowOf(settings).getNextStartedActivity();
        assertEquals(FacebookForAsusStudio.class.getName(), studio.getComponent().getClassName());
        // The studio screen is built from the captured intent. On setup it starts the companion's
        // sign-in screen, whose intent is captured the same way.
        FacebookForAsusStudio studioActivity =
                Robolectric.buildActivity(FacebookForAsusStudio.class, studio).setup().get();
        Intent signIn = shadowOf(studioActivity).getNextStartedActivity();
        // The idle below runs the work set up by the sign-in screen before the login state and the
        // studio's finishing are checked.
        Robolectric.buildActivity(FacebookLoginActivity.class, signIn).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(LogFunction.isLogined(CloudUtils.STR_FACEBOOK, app));
        assertTrue(studioActivity.isFinishing());
        albums.reload();
        // Two albums, Holiday before Family, as seedFacebook added them; Holiday holds beach and
        // sunset.
        assertEquals(2, albums.getSubMediaSetCount());
        MediaSet holiday = albums.getSubMediaSet(0);
        assertEquals("Holiday", holiday.getName());
        assertEquals("Family", albums.getSubMediaSet(1).getName());
        assertEquals(2, holiday.getMediaItemCount());

        ArrayList<MediaItem> photos = holiday.getMediaItem(0, 10);
        assertEquals("beach", photos.get(0).getName());
        int before = CompanionTestSupport.sRequests.get();
        // requestImage(2) runs on the app's thread pool and the test waits for it. A rise in the
        // server's request count shows the thumbnail was fetched over HTTP.
        Bitmap thumb = app.getThreadPool().submit(photos.get(0).requestImage(2)).get();
        assertNotNull(thumb);
        assertTrue(CompanionTestSupport.sRequests.get() > before);

        // Logging out through the companion empties the source again.
        WebServiceStub.logout(1, app);
        // The idle runs what the logout posted to the main looper before the source is reloaded.
        shadowOf(Looper.getMainLooper()).idle();
        albums.reload();
        assertEquals(0, albums.getSubMediaSetCount());
    }
}
