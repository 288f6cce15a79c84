// WebAlbumSetPage on Facebook, as the home page's cloud button opens it: the two synced albums
// show, with their covers fetched from the web.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.teltario.ephoto.cloud.CompanionTestSupport;
import com.teltario.gallerynet.stub.CompanionDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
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
        Field field = WebAlbumSetPage.class.getDeclaredField("mAlbumSetDataAdapter");
        field.setAccessible(true);
        final AlbumSetDataAdapter adapter =
                (AlbumSetDataAdapter) field.get(mEPhoto.getStateManager().getTopState());

        TestPictures.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                draw();
                return adapter.size() == 2 && adapter.getMediaSet(1) != null
                        && CompanionTestSupport.sRequests.get() > before; // covers fetched
            }
        });
        assertEquals("Holiday", adapter.getMediaSet(0).getName());
        assertEquals("Family", adapter.getMediaSet(1).getName());
    }

    // Lays out and draws the window, which lays out the GL pages.
    private void draw() {
        View decor = mEPhoto.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        decor.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }
}
