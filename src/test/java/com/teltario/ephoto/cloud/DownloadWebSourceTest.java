// Saving a selected cloud photo fetches it from its web address and writes it into the public
// Download folder, named after the photo with the extension of its address.
package com.teltario.ephoto.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.teltario.ephoto.app.EPhoto;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.gallerynet.stub.CompanionDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPublicDirectories.class)
public class DownloadWebSourceTest {
    @Test
    public void selectedWebPhotoIsSavedIntoTheDownloadFolder() throws Exception {
        showTheSaveDialogOfTheFirstPhotoFrom(CompanionTestSupport.startPhotoServer());
        // The request counter is shared by every server the support class starts. So the test
        // compares against a snapshot taken just before the click, not against zero.
        int before = CompanionTestSupport.sRequests.get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();

        // The first Holiday photo is named "beach" and its address ends in "100.jpg", so the saved
        // file joins that name with the address's extension.
        File saved = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "beach.jpg");
        String done = "Download complete.";
        // Polls up to 250 rounds of 20 ms, about five seconds, stopping early once the completion
        // toast appears.
        for (int i = 0; i < 250 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20); // the photo is fetched and written on a thread of its own
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertTrue(saved.exists());
        assertTrue(CompanionTestSupport.sRequests.get() > before);
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(bitmap);
        // The served JPEG is 64 pixels wide, so a matching decoded width shows the file holds the
        // server's image.
        assertEquals(64, bitmap.getWidth());
    }

    @Test
    public void photoThatCannotBeFetchedIsReportedAsNotSaved() throws Exception {
        showTheSaveDialogOfTheFirstPhotoFrom("http://127.0.0.1:1/"); // nothing answers there
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();

        // Here any toast ends the wait; the assert below then checks that it is the failure text.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("The photo was not saved.", ShadowToast.getTextOfLatestToast());
    }

    /** Logs in to the seeded Facebook album served from the given address and offers to save its first photo. */
    private static void showTheSaveDialogOfTheFirstPhotoFrom(String server) throws Exception {
        EPhotoAppImpl app = (EPhotoAppImpl) RuntimeEnvironment.getApplication();
        CompanionTestSupport.install(app);
        CompanionTestSupport.seedFacebook(app, server);
        // Logs in and syncs account 1, the same first argument the seeded albums and photos use,
        // so the cloud source has albums to read.
        CompanionDb.get(app).login(1, "Ann");
        CompanionDb.get(app).syncAll(1);

        MediaSet albums = app.getDataManager().getMediaSet("/facebook/all");
        albums.reload();
        // Sub-set 0 is Holiday, as the login test checks, so item 0 is the beach photo.
        MediaSet holiday = albums.getSubMediaSet(0);
        holiday.reload();
        ArrayList<Path> selected = new ArrayList<Path>();
        selected.add(holiday.getMediaItem(0, 1).get(0).getPath());

        EPhoto activity = Robolectric.buildActivity(EPhoto.class).setup().get();
        // Only the selected paths are set before showDialog; the dialog's positive button then
        // starts the save.
        DownloadWebSource downloader = new DownloadWebSource(activity, null);
        downloader.setSelectedPhotos(selected);
        downloader.showDialog();
    }
}
