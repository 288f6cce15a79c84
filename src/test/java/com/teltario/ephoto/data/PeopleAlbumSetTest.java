/*
 * Drives the people album set through the stamp manager and FaceUtils on three scanned pictures.
 * setUp writes three JPEGs into a Party folder, 1000 seconds apart, scans them, and builds the
 * manager, the app and the /people/album set. Each test records faces with faceFound, may tag a
 * contact, and reloads the set to count its sub-albums. Faces without a contact share one unnamed
 * album with contact id 0, and a tagged contact gets an album of its own, listed before it.
 */
package com.teltario.ephoto.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.TestPictures;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.provider.FaceImageMap;
import com.teltario.ephoto.provider.StampTestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/** "/people/album": the faces found, grouped by the contact tagged to them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PeopleAlbumSetTest {
    /**
     * Contact id used for tagging; it is cast to int where FaceUtils takes the contact as an int.
     */
    private static final long CONTACT = 7;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Context mContext;
    private EPhotoApp mApp;
    private EPhotoStampManager mStamps;
    private MediaSet mPeople;
    private Path mA;
    private Path mB;
    private Path mC;

    @Before
    public void setUp() throws Exception {
        TestPictures.newProcess();
        mContext = RuntimeEnvironment.getApplication();
        File pictures = mFolder.newFolder("Pictures");
        for (int i = 0; i < 3; i++) {
            TestPictures.jpeg(new File(pictures, "Party"), "p" + i + ".jpg", 8, 6,
                    1400000000000L + i * 1000000L);
        }
        TestPictures.scan(pictures);
        mStamps = StampTestApp.newManagerWithProvider(mContext);
        mApp = StampTestApp.create(mContext);
        // The three scanned pictures as local item paths; A, B and C follow the order in which
        // localItems returns them.
        Path[] items = TestPictures.localItems(mApp.getDataManager(), 3);
        mA = items[0];
        mB = items[1];
        mC = items[2];
        mPeople = mApp.getDataManager().getMediaSet("/people/album");
        FaceUtils.initialize(null);
    }

    /** Records one face on the picture, as the face detection pass does. */
    private void faceFound(Path path, byte[] feature) {
        // The picture is first marked undetected, then detected, then one face box with the given
        // feature is stored for it.
        mStamps.setUndetectWithImagePathArray(new Path[] {path});
        mStamps.setDetectWithImagePath(path, true, true);
        mStamps.setFaceInfoToDB(path, 1, 1, 5, 5, 0, feature);
        // Notifying the face map URI and idling the main looper lets any observer of that table
        // run before the test reloads the set.
        mContext.getContentResolver().notifyChange(FaceImageMap.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a 256-byte feature from the seed, each value below 251 before the byte cast; for seed
     * 1, byte i is (31i + 1) % 251, so byte 0 is 1 and byte 1 is 32. Equal seeds give identical
     * features, which is how A and B are made alike.
     */
    private static byte[] feature(int seed) {
        byte[] feature = new byte[256];
        for (int i = 0; i < feature.length; i++) {
            feature[i] = (byte) ((i * seed * 31 + seed * seed) % 251);
        }
        return feature;
    }

    @Test
    public void theFacesFoundShowInTheUnnamedAlbum() {
        mPeople.reload();
        // With no face recorded the set has no sub-album at all, not even an empty unnamed one.
        assertEquals(0, mPeople.getSubMediaSetCount());

        faceFound(mA, feature(1));
        faceFound(mC, feature(2));
        mPeople.reload();

        // Faces on A and C have different features and no contact, so both go into the single
        // unnamed album, which holds 2 items.
        assertEquals(1, mPeople.getSubMediaSetCount());
        MediaSet unnamed = mPeople.getSubMediaSet(0);
        assertEquals(mContext.getString(R.string.face_unnamed_photo), unnamed.getName());
        assertEquals(2, unnamed.getMediaItemCount());
        assertEquals(0, unnamed.getContactId());
    }

    @Test
    public void taggingFacesWithAContactMakesTheContactsAlbum() {
        faceFound(mA, feature(1));
        faceFound(mB, feature(1));
        faceFound(mC, feature(2));
        // the face on A is tagged with the contact (the photo page's face menu)
        Cursor cursor = mStamps.getFaceInfoByImagePath(mA);
        cursor.moveToFirst();
        mStamps.tagContactToFaceInfo(
                cursor.getLong(cursor.getColumnIndex(FaceImageMap.COLUMN_FACE_ID)), CONTACT);
        cursor.close();

        // the face select page offers the untagged look-alikes and tags the chosen ones
        ArrayList<Path> suggested = FaceUtils.getRecommendPhotoMediaSetPath(mApp, mA,
                (int) CONTACT);
        assertEquals("[" + mB + "]", suggested.toString());
        FaceUtils.tagContactIDByPaths(mApp, suggested);
        shadowOf(Looper.getMainLooper()).idle();
        mPeople.reload();

        // The contact's album comes first and holds A and B; the unnamed album after it holds only
        // C.
        assertEquals(2, mPeople.getSubMediaSetCount());
        MediaSet contact = mPeople.getSubMediaSet(0);
        assertTrue(contact instanceof FaceAlbum);
        assertEquals(CONTACT, contact.getContactId());
        assertEquals(2, contact.getMediaItemCount());
        assertEquals(1, mPeople.getSubMediaSet(1).getMediaItemCount());
    }

    @Test
    public void tagContactIdByPathsTagsNothingWithoutASuggestion() {
        faceFound(mA, feature(1));
        // With only A's face recorded there is no look-alike to offer, so even passing A itself to
        // tagContactIDByPaths tags nothing.
        FaceUtils.getRecommendPhotoMediaSetPath(mApp, mA, 0);
        ArrayList<Path> paths = new ArrayList<Path>();
        paths.add(mA);
        FaceUtils.tagContactIDByPaths(mApp, paths);
        shadowOf(Looper.getMainLooper()).idle();
        mPeople.reload();

        assertEquals(1, mPeople.getSubMediaSetCount());
        assertEquals(0, mPeople.getSubMediaSet(0).getContactId());
    }
}
