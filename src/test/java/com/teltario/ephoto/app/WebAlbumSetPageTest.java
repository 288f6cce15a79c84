// WebAlbumSetPage on Facebook, as the home page's cloud button opens it: the two synced albums
// show, with their covers fetched from the web.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.teltario.ephoto.cloud.CompanionTestSupport;
import com.teltario.gallerynet.stub.CompanionDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class WebAlbumSetPageTest {
    private EPhoto mEPhoto;

    @Test
    public void showsTheCloudAlbumsWithCoversFromTheWeb() throws Exception {
        EPhotoAppImpl app = (EPhotoAppImpl) RuntimeEnvironment.getApplication();
        CompanionTestSupport.install(app);
        CompanionTestSupport.seedFacebook(app, CompanionTestSupport.startPhotoServer());
        CompanionDb.get(app).login(1, "Ann");
        CompanionDb.get(app).syncAll(1);

        mEPhoto = Robolectric.buildActivity(EPhoto.class).setup().get();
        final int before = CompanionTestSupport.sRequests.get();
        Bundle data = new Bundle();
        data.putString("media-path", "/facebook/all");
        data.putInt("selected-cluster", 11);
        mEPhoto.getStateManager().startState(WebAlbumSetPage.class, data);
        assertTrue(mEPhoto.getStateManager().getTopState() instanceof WebAlbumSetPage);
        final AlbumSetDataAdapter adapter = (AlbumSetDataAdapter) TestPictures.field(
                mEPhoto.getStateManager().getTopState(), "mAlbumSetDataAdapter");

        TestPictures.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TestPictures.draw(mEPhoto);
                return adapter.size() == 2 && adapter.getMediaSet(1) != null
                        && CompanionTestSupport.sRequests.get() > before; // covers fetched
            }
        });
        assertEquals("Holiday", adapter.getMediaSet(0).getName());
        assertEquals("Family", adapter.getMediaSet(1).getName());
    }
}
