/*
 * Tests clustering of the local album set by tag and by tagged face. Set-up writes three small
 * JPEGs into one Trip folder, scans them and builds a stamp manager with its provider plus a data
 * manager. Tag and face rows written through the manager are then seen by sets resolved from
 * "/cluster/{/local/all}/tag" or ".../face". Each sub-set is read back as a ClusterAlbum's list of
 * item paths, so the order and members of every cluster can be compared as strings.
 */
package com.teltario.ephoto.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.TestPictures;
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

/** "/cluster/{set}/tag" groups photos by their tags, "/cluster/{set}/face" by tagged faces. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClusterAlbumSetTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Context mContext;
    private DataManager mDataManager;
    private EPhotoStampManager mStamps;
    private Path mA;
    private Path mB;
    private Path mC;

    @Before
    public void setUp() throws Exception {
        TestPictures.newProcess();
        mContext = RuntimeEnvironment.getApplication();
        File pictures = mFolder.newFolder("Pictures");
        String[] names = {"a.jpg", "b.jpg", "c.jpg"};
        for (int i = 0; i < names.length; i++) {
            TestPictures.jpeg(new File(pictures, "Trip"), names[i], 8, 6,
                    3000000000000L - i * 1000000L);
        }
        TestPictures.scan(pictures);
        mStamps = StampTestApp.newManagerWithProvider(mContext);
        mDataManager = StampTestApp.create(mContext).getDataManager();
        Path[] items = TestPictures.localItems(mDataManager, 3);
        mA = items[0];
        mB = items[1];
        mC = items[2];
    }

    private ArrayList<Path> cluster(MediaSet set, int index) {
        return ((ClusterAlbum) set.getSubMediaSet(index)).getMediaItems();
    }

    @Test
    public void tagKindGroupsByTagAndFollowsTagChanges() {
        mStamps.addNewTag("Trip");
        mStamps.addNewTag("family");
        mStamps.addTagToImage(mA, "a.jpg", 3L, "Trip");
        mStamps.addTagToImage(mA, "a.jpg", 3L, "family");
        mStamps.addTagToImage(mB, "b.jpg", 2L, "Trip");
        MediaSet set = mDataManager.getMediaSet("/cluster/{/local/all}/tag");
        long version = set.reload();

        // Three clusters: family holding only a, Trip holding a and b, and last the untagged group
        // holding c. family sorts before Trip.
        assertEquals(3, set.getSubMediaSetCount());
        assertEquals("family", set.getSubMediaSet(0).getName());
        assertEquals("[" + mA + "]", cluster(set, 0).toString());
        assertEquals("Trip", set.getSubMediaSet(1).getName());
        assertEquals(2, cluster(set, 1).size());
        assertEquals(mContext.getString(R.string.no_tags_photos),
                set.getSubMediaSet(2).getName());
        assertEquals("[" + mC + "]", cluster(set, 2).toString());

        // Tagging c as well leaves no untagged photo. After the idle runs the change notification,
        // the reload returns a higher version, the untagged group is gone, and Trip holds all
        // three photos.
        mStamps.addTagToImage(mC, "c.jpg", 1L, "Trip");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, set.reload() > version);
        assertEquals(2, set.getSubMediaSetCount());
        assertEquals(3, set.getSubMediaSet(1).getMediaItemCount());
    }

    @Test
    public void faceKindGroupsByContactThenUntaggedFaces() {
        mStamps.setFaceInfoToDB(mA, 1, 1, 5, 5, 0, new byte[] {1});
        mStamps.setFaceInfoToDB(mB, 1, 1, 5, 5, 0, new byte[] {2});
        Cursor cursor = mStamps.getFaceInfoByImagePath(mA);
        cursor.moveToFirst();
        // Reads the face id of a's face row so that contact 7 can be tied to it; b's face stays
        // without a contact.
        long faceId = cursor.getLong(cursor.getColumnIndex(FaceImageMap.COLUMN_FACE_ID));
        cursor.close();
        mStamps.tagContactToFaceInfo(faceId, 7);

        MediaSet set = mDataManager.getMediaSet("/cluster/{/local/all}/face");
        set.reload();

        // c has no face and is left out
        assertEquals(2, set.getSubMediaSetCount());
        // The cluster for the face with a contact comes first. The face without one follows under
        // the unnamed-face label.
        assertEquals("[" + mA + "]", cluster(set, 0).toString());
        assertEquals("[" + mB + "]", cluster(set, 1).toString());
        assertEquals(mContext.getString(R.string.face_unnamed_photo),
                set.getSubMediaSet(1).getName());
    }
}
