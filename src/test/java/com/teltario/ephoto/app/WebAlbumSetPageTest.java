// WebAlbumSetPage on Facebook, as the home page's cloud button opens it: the two synced albums
// show, with their covers fetched from the web. A cloud photo's page: its comments and likes go
// through the companion, and download saves it.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.cloud.CompanionTestSupport;
import com.teltario.ephoto.cloud.ShadowPublicDirectories;
import com.teltario.ephoto.ui.PhotoView;
import com.teltario.gallerynet.stub.CompanionDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Native graphics mode makes bitmaps really decode and draw; ShadowPublicDirectories supplies the
 * public directories that the download test reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi", shadows = ShadowPublicDirectories.class)
public class WebAlbumSetPageTest {
    private EPhotoAppImpl mApp;
    private EPhoto mEPhoto;

    @Before
    public void setUp() throws Exception {
        mApp = (EPhotoAppImpl) RuntimeEnvironment.getApplication();
        // Installs the companion, seeds it with the URL of a photo server started here, logs in
        // account 1 and syncs it, all before EPhoto starts, so the albums already exist.
        CompanionTestSupport.install(mApp);
        CompanionTestSupport.seedFacebook(mApp, CompanionTestSupport.startPhotoServer());
        CompanionDb.get(mApp).login(1, "Ann");
        CompanionDb.get(mApp).syncAll(1);
        // EPhoto starts with no intent, on its home page.
        mEPhoto = Robolectric.buildActivity(EPhoto.class).setup().get();
    }

    @Test
    public void showsTheCloudAlbumsWithCoversFromTheWeb() throws Exception {
        // The request count is taken before the page starts, so the wait below counts only the
        // cover fetches made after this point.
        final int before = CompanionTestSupport.sRequests.get();
        Bundle data = new Bundle();
        // Opens the album set the same way the home page's cloud button does, on the cloud's
        // all-albums path and with selected-cluster 11.
        data.putString("media-path", "/facebook/all");
        data.putInt("selected-cluster", 11);
        mEPhoto.getStateManager().startState(WebAlbumSetPage.class, data);
        assertTrue(mEPhoto.getStateManager().getTopState() instanceof WebAlbumSetPage);
        final AlbumSetDataAdapter adapter = (AlbumSetDataAdapter) TestPictures.field(
                mEPhoto.getStateManager().getTopState(), "mAlbumSetDataAdapter");

        // Draws on each round so the page renders its slots, and waits until both slots have their
        // sets and at least one new request has reached the photo server.
        TestPictures.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TestPictures.draw(mEPhoto);
                return adapter.size() == 2 && adapter.getMediaSet(1) != null
                        && CompanionTestSupport.sRequests.get() > before; // covers fetched
            }
        });
        // The adapter lists Holiday before Family.
        assertEquals("Holiday", adapter.getMediaSet(0).getName());
        assertEquals("Family", adapter.getMediaSet(1).getName());
    }

    /** The photo page on "beach" of the Holiday album, as a tap in the album opens it, once shown. */
    private PhotoPage openBeach() throws Exception {
        Bundle data = new Bundle();
        // Opens the photo page directly on album 10 and item 100 instead of tapping, then waits
        // until the current image has decoded.
        data.putString(PhotoPage.KEY_MEDIA_SET_PATH, "/facebook/all/10");
        data.putString(PhotoPage.KEY_MEDIA_ITEM_PATH, "/facebook/item/100");
        mEPhoto.getStateManager().startState(PhotoPage.class, data);
        final PhotoPage page = (PhotoPage) mEPhoto.getStateManager().getTopState();
        TestPictures.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TestPictures.draw(mEPhoto);
                return page.getModel().getImage(PhotoView.CURRENT) != null;
            }
        });
        return page;
    }

    @Test
    public void commentsAndLikesOfACloudPhotoReachTheCompanion() throws Exception {
        PhotoPage page = openBeach();
        // Taps the centre of the comment button, offset by the bounds of the button pane that
        // holds it.
        TestPictures.tapField(mEPhoto, TestPictures.field(page, "mButtonView"), "mCommentButton");
        // Running the looper lets the tap open the comment dialog before its visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = mEPhoto.findViewById(R.id.comment_dialog);
        assertEquals(View.VISIBLE, dialog.getVisibility());

        ((TextView) dialog.findViewById(R.id.comment_txt)).setText("Lovely beach");
        // Send posts the typed comment and Like likes the photo; the looper runs after each so the
        // result reaches the companion.
        dialog.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.like).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Reads photo 100's likes, user_likes and its comments joined by group_concat, so one
        // string comparison checks all three values.
        Cursor photo = CompanionDb.get(mApp).getReadableDatabase().rawQuery(
                "SELECT likes, user_likes, (SELECT group_concat(message) FROM comments"
                        + " WHERE photo_id = 100) FROM photos WHERE web = 1 AND _id = 100", null);
        photo.moveToFirst();
        // "1 1 Lovely beach" means one like, liked by this user, and exactly the one comment that
        // was sent.
        assertEquals("1 1 Lovely beach",
                photo.getInt(0) + " " + photo.getInt(1) + " " + photo.getString(2));
        photo.close();
        // the dialog lists the photo's comments as the companion gives them
        assertEquals("1", ((TextView) dialog.findViewById(R.id.postNum)).getText().toString());
        // The like count in the dialog matches the companion's value.
        assertEquals("1", ((TextView) dialog.findViewById(R.id.likeNum)).getText().toString());
    }

    @Test
    public void downloadSavesTheCloudPhoto() throws Exception {
        PhotoPage page = openBeach();
        // Taps the download button, then confirms the alert dialog that appears with its positive
        // button.
        TestPictures.tapField(mEPhoto, TestPictures.field(page, "mButtonView"), "mDownloadButton");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // The download is expected in the public Downloads directory under the photo's name.
        final File saved = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "beach.jpg");
        // Polls until the file is non-empty because it is written on its own thread; idleUntil
        // fails after 30 s.
        TestPictures.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.length() > 0; // written on a thread of its own
            }
        });
        // Decoding the saved file gives the served photo's 64-pixel width, so the full image was
        // written.
        assertEquals(64, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }
}
