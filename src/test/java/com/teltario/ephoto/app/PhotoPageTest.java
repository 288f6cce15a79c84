// PhotoPage: a VIEW intent on a picture shows it, a swipe moves to the next picture of its album,
// a burst review of a picture outside a burst ends with a message,
// the details window shows its size and date, and "set as wallpaper" crops it to the wallpaper's size.
// Faces: a tap on one tags it with a contact, and the face select page tags the look-alikes chosen.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.provider.FaceImageMap;
import com.teltario.ephoto.ui.PhotoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Every test starts from setUp's state: three pictures from TestPictures.trip in a fresh storage
 * folder, an EPhoto activity opened on the newest, and its top state as the PhotoPage under test.
 * The 360 by 640 dp xxhdpi portrait screen is 1080 by 1920 pixels, the size that the tap positions
 * and the expected wallpaper crop are worked out from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class PhotoPageTest {
    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so no test sees another
     * test's pictures.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * The page opens on mNewest at album index 0, and a leftward swipe moves it to mMiddle at
     * index 1.
     */
    private File mNewest;
    private File mMiddle;
    private EPhoto mEPhoto;
    private PhotoPage mPage;

    @Before
    public void setUp() throws Exception {
        File[] trip = TestPictures.trip(mFolder.newFolder("storage"), 64, 48);
        mMiddle = trip[1];
        mNewest = trip[2];
        // The page is taken from the top of the state manager, so it is the state that the VIEW
        // intent started.
        mEPhoto = TestPictures.viewPhoto(mNewest);
        mPage = (PhotoPage) mEPhoto.getStateManager().getTopState();
    }

    /**
     * getFilePath is compared as a string, so the expected side is made canonical; a path holding
     * links or ".." would not match.
     */
    private static String path(File file) throws Exception {
        return file.getCanonicalPath();
    }

    @Test
    public void viewShowsThePictureAndASwipeMovesToTheNext() throws Exception {
        assertEquals(path(mNewest), mPage.getCurrentMediaItem().getFilePath());

        // Touch events go through the GL root view, the same route a finger takes.
        View root = (View) mEPhoto.getGLRoot();
        long t = SystemClock.uptimeMillis();
        int y = root.getHeight() / 2;
        // The finger moves right to left across the 1080 px screen, covering 750 px from x 900 to
        // x 150 in 90 ms, which is enough to flip to the next picture.
        int[] xs = {900, 700, 500, 300, 150};
        // Every event of the gesture shares down time t, so the view reads them as one drag; the
        // later event times are t+15 to t+60.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 15,
                    MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        // Lifting the finger at the last x ends the drag, and the page settles on the next
        // picture.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 150, y, 0));

        assertEquals(path(mMiddle), mPage.getCurrentMediaItem().getFilePath());
        assertEquals(1, mPage.getModel().getCurrentIndex());
    }

    @Test
    public void burstReviewOfAPictureOutsideABurstEndsWithAMessage() throws Exception {
        // The "command" extra asks for a burst review of mMiddle, which the test name says is not
        // part of a burst.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(
                TestPictures.imageUri(mEPhoto, mMiddle), "image/jpeg").putExtra("command", "VIEW");
        // finish() in onCreate ends the activity there; a device does not resume it.
        EPhoto review = Robolectric.buildActivity(EPhoto.class, intent).create().get();
        // The activity ends itself during create and leaves a no_such_item toast.
        assertTrue(review.isFinishing());
        assertEquals(review.getString(R.string.no_such_item), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsShowSizeAndDate() throws Exception {
        assertTrue(shadowOf(mEPhoto).clickMenuItem(R.id.action_show_details));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Each adapter item's string form is one "label: value" line of the details dialog.
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        ArrayList<String> lines = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        // The expected size goes through the same formatter and the file's real length, so it
        // matches whatever units the locale uses.
        String size = mEPhoto.getString(R.string.file_size) + ": "
                + Formatter.formatFileSize(mEPhoto, mNewest.length());
        // The time line must show this fixed instant, formatted with the default locale's
        // date-time format.
        String time = mEPhoto.getString(R.string.time) + ": "
                + DateFormat.getDateTimeInstance().format(new Date(3000000000000L));
        // On failure the message lists every line, so the mismatch can be seen.
        assertTrue(lines.toString(), lines.contains(size));
        assertTrue(lines.toString(), lines.contains(time));
    }

    /** Records faces as the face detection does: one rectangle per face, in thumbnail pixels. */
    private long[] facesFound(Path path, int... lefts) {
        EPhotoStampManager stamps = mEPhoto.getEPhotoStampManager();
        // Every face gets the same feature bytes, so any two faces recorded here count as
        // look-alikes; the suggestion step in the tap test depends on this.
        byte[] feature = new byte[256];
        for (int i = 0; i < feature.length; i++) feature[i] = (byte) (i * 7);
        // Each face spans 24 px wide and 12 to 36 in height: a left of 4 gives 4 to 28 in the
        // picture's left half, and a left of 36 gives 36 to 60 in its right half.
        for (int left : lefts) stamps.setFaceInfoToDB(path, 12, left, 36, left + 24, 0, feature);
        // The tests index these ids in the same order as the lefts passed in.
        List<Long> ids = stamps.getFaceNameByImagePath(path);
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) result[i] = ids.get(i);
        return result;
    }

    /**
     * Returns the contact id from the first face-map row with this face_id; the face must already
     * have a row.
     */
    private long contactOf(long faceId) {
        Cursor cursor = mEPhoto.getContentResolver().query(FaceImageMap.CONTENT_URI,
                new String[] {FaceImageMap.COLUMN_CONTACT_ID}, "face_id = ?",
                new String[] {String.valueOf(faceId)}, null);
        cursor.moveToFirst();
        long contact = cursor.getLong(0);
        cursor.close();
        return contact;
    }

    /** A tap on the photo (the page waits out a double tap before it takes it). */
    private void tapPhoto(int x, int y) {
        TestPictures.tap(mEPhoto, x, y);
        // Idling 400 ms lets the double-tap wait run out, so the page handles the touch as a
        // single tap.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aTapOnAFaceTagsItWithTheContactPickedOrSuggested() throws Exception {
        // two faces on the 64 x 48 picture, shown 1080 wide from y 555: left and right halves
        long[] faces = facesFound(mPage.getCurrentMediaItem().getPath(), 4, 36);
        // The face tag menu is read from the page's field once and reused for both taps.
        Object menu = TestPictures.field(mPage, "mFaceTagMenu");
        // The picture shows at 1080/64 = 16.875 px per pixel, 810 px high and centred from y 555.
        // x 270 maps to picture x 16, inside the left face (4 to 28), and y 960 maps to picture y
        // 24, between 12 and 36.
        tapPhoto(270, 960);
        TestPictures.tapField(mEPhoto, menu, "subMenuSelectPeople");
        Intent pick = shadowOf(mEPhoto).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker returns contact 7 as a contacts URI, and the page tags the tapped face with
        // it.
        shadowOf(mEPhoto).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        assertEquals(7, contactOf(faces[0]));

        // the other face looks alike: the menu suggests the contact
        tapPhoto(810, 960);
        // The first suggested person is contact 7, because the two faces carry identical features.
        TestPictures.tapField(mEPhoto, menu, "subMenuRecommendPeople1");
        assertEquals(7, contactOf(faces[1]));
    }

    @Test
    public void faceSelectPageTagsTheChosenLookAlikes() throws Exception {
        Path c = mPage.getCurrentMediaItem().getPath();
        // b is the picture the page would show next, so it shares the album with c.
        Path b = mPage.getModel().getMediaItem(PhotoView.NEXT).getPath();
        // Both faces use the same feature bytes, so the face on b looks like the tagged face on c.
        long tagged = facesFound(c, 4)[0];
        long[] alike = facesFound(b, 4);
        // The face is tagged directly in the store rather than through the menu.
        mEPhoto.getEPhotoStampManager().tagContactToFaceInfo(tagged, 7);
        // as the contact's album offers them
        ArrayList<Path> paths = FaceUtils.getRecommendPhotoMediaSetPath(
                mEPhoto.getEPhotoApplication(), c, 7);
        // A new activity replaces mEPhoto. It opens straight on FaceSelectPage for contact 7, over
        // a multi-view of the first suggested set.
        mEPhoto = Robolectric.buildActivity(EPhoto.class, new Intent(Intent.ACTION_MAIN)
                .putExtra(EPhoto.ACTION_TARGET_STATE, FaceSelectPage.class.getName())
                .putExtra(FaceSelectPage.KEY_CONTACT_ID, 7)
                .putExtra(FaceSelectPage.KEY_FACE_DISPLAYNAME, "Ann")
                .putExtra(FaceSelectPage.KEY_MEDIA_PATH, "/multi-view/{" + paths.get(0) + "}"))
                .setup().get();
        final ActivityState page = mEPhoto.getStateManager().getTopState();
        // The loop keeps drawing until the adapter has loaded its first entry, because a tap on an
        // empty grid would select nothing.
        TestPictures.drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((FaceSelectDataAdapter) TestPictures.field(page, "mAlbumDataAdapter"))
                        .get(0) != null;
            }
        });

        // The tap lands near the top left of the 1080 by 1920 screen, where the first look-alike
        // is expected to be drawn.
        TestPictures.tap(mEPhoto, 180, 320);
        // The done button (the field name is spelled as declared) saves the chosen faces.
        TestPictures.tapField(mEPhoto, TestPictures.field(page, "mFaceSelectPageFakeActionBar"),
                "mFacePickDoneButtom");
        // The look-alike face on b now carries the contact given to the face on c.
        assertEquals(7, contactOf(alike[0]));
    }

    @Test
    public void setAsWallpaperCropsToTheWallpapersSize() throws Exception {
        assertTrue(shadowOf(mEPhoto).clickMenuItem(R.id.action_set_wallpaper));
        Intent crop = shadowOf(mEPhoto).getNextStartedActivity();
        // Setting the wallpaper hands the picture to CropImage rather than setting it directly.
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals(TestPictures.imageUri(mEPhoto, mNewest), crop.getData());
        // The output size equals the screen's 1080 by 1920 pixels that the test qualifiers set.
        assertEquals(1080, crop.getIntExtra("outputX", 0));
        assertEquals(1920, crop.getIntExtra("outputY", 0));
    }
}
