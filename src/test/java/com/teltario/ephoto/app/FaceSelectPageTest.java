// FaceSelectPage over a cloud photo, as another app's target-state extra opens it: the chosen photo's
// bottom button downloads it.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.teltario.ephoto.R;
import com.teltario.ephoto.cloud.CompanionTestSupport;
import com.teltario.gallerynet.stub.CompanionDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * Native graphics lets the GL page draw, and the fixed 360 by 640 dp portrait screen keeps the tap
 * point below on the chosen photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class FaceSelectPageTest {
    @Test
    public void theDownloadButtonOffersToSaveTheChosenCloudPhoto() throws Exception {
        // The cast holds because no application is set in @Config, so the manifest's class runs.
        // The companion store is installed, seeded, logged in and synced before EPhoto is built,
        // so the cloud item named in the media path is there when the page loads.
        EPhotoAppImpl app = (EPhotoAppImpl) RuntimeEnvironment.getApplication();
        CompanionTestSupport.install(app);
        CompanionTestSupport.seedFacebook(app, CompanionTestSupport.startPhotoServer());
        CompanionDb.get(app).login(1, "Ann");
        CompanionDb.get(app).syncAll(1);
        // The target-state extra makes EPhoto open FaceSelectPage directly, over a one-item
        // multi-view set of that cloud item.
        final EPhoto ephoto = Robolectric.buildActivity(EPhoto.class, new Intent(Intent.ACTION_MAIN)
                .putExtra(EPhoto.ACTION_TARGET_STATE, FaceSelectPage.class.getName())
                .putExtra(FaceSelectPage.KEY_MEDIA_PATH, "/multi-view/{/facebook/item/100}"))
                .setup().get();
        final ActivityState page = ephoto.getStateManager().getTopState();
        // Draws repeatedly until the page's adapter, read by reflection, has loaded slot 0; a tap
        // before that would find no photo.
        TestPictures.drawUntil(ephoto, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((FaceSelectDataAdapter) TestPictures.field(page, "mAlbumDataAdapter"))
                        .get(0) != null;
            }
        });
        // 180 and 320 are half of the qualifier's 360 and 640; the draw after the tap lays out the
        // bottom button before it is tapped.
        TestPictures.tap(ephoto, 180, 320);
        TestPictures.draw(ephoto);
        TestPictures.tapField(ephoto, TestPictures.field(page, "mMultipleSelectPageButtonView"),
                "mDownloadButton");
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(save.isShowing());
        // The save_info view is looked up to tell the downloader's dialog apart from any other
        // alert.
        assertNotNull(save.findViewById(R.id.save_info)); // the downloader's save dialog
    }
}
