/*
 * Exercises EPhotoStampManager against a registered stamp provider: setUp registers the provider
 * and builds a new manager before each test, and each test writes through the manager and reads
 * back through its queries, a raw content resolver query, or a second manager built after dropping
 * the singleton. Covered are favourite toggling, the tag lifecycle, folder and friend pins, album
 * covers, most-viewed counting and face-to-contact links. The helpers turn path lists into strings
 * for comparison and find one tag's count in the tags cursor.
 */
package com.teltario.ephoto.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.main.PinFolderData;
import com.teltario.ephoto.main.PinFriendData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Favourites, tags, pins, covers, most-viewed ranks and faces written through the manager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EPhotoStampManagerTest {
    private Context mContext;
    /**
     * Replaced in setUp before each test, so no manager state carries over between tests through
     * this field.
     */
    private EPhotoStampManager mManager;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mManager = StampTestApp.newManagerWithProvider(mContext);
    }

    /**
     * Builds the local image path for a media id, for example 11 gives /local/image/item/11.
     */
    private static Path image(long id) {
        return Path.fromString("/local/image/item/" + id);
    }

    /**
     * Paths become strings so assertions compare plain lists of text.
     */
    private static List<String> strings(List<Path> paths) {
        List<String> result = new ArrayList<String>();
        for (Path path : paths) {
            result.add(path.toString());
        }
        return result;
    }

    /**
     * Reads the current row before moving, so getAllTagsCursor must hand back a cursor already on
     * its first row; returns the count of the first row named tagName, or -1 when no row matches.
     */
    private int taggedCount(String tagName) {
        Cursor c = mManager.getAllTagsCursor();
        try {
            do {
                if (tagName.equals(c.getString(ImageTags.COLUMN_POS_NAME))) {
                    return c.getInt(ImageTags.COLUMN_POS_COUNT);
                }
            } while (c.moveToNext());
            return -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void favouriteTwoImagesThenUnmarkOne() {
        // The last argument is the current mark, false here, so both calls add a mark; image 12
        // has the later date 2000, so the time-decrease order lists it before image 11.
        mManager.setFavorite(image(11), "a.jpg", 1000L, mManager.isFavorite(image(11)));
        mManager.setFavorite(image(12), "b.jpg", 2000L, mManager.isFavorite(image(12)));

        assertEquals(Arrays.asList("/local/image/item/12", "/local/image/item/11"),
                strings(mManager.getFavoriteImageOrderByTimeDecrease()));
        // With both images marked the state is 1; after one is unmarked below, the same pair gives
        // 2.
        assertEquals(1, mManager.getImagesFavoriteState(Arrays.asList(image(11), image(12))));

        // isSet=true removes the mark
        mManager.setFavorite(image(11), "a.jpg", 1000L, mManager.isFavorite(image(11)));
        assertFalse(mManager.isFavorite(image(11)));
        assertEquals(2, mManager.getImagesFavoriteState(Arrays.asList(image(11), image(12))));
        assertEquals(Arrays.asList("/local/image/item/12"),
                strings(mManager.getFavoriteImageOrderByName()));
    }

    @Test
    public void tagAddedGivenToThreeImagesRenamedAndDeleted() {
        mManager.addNewTag("Trip");
        assertTrue(mManager.isTagExisted("Trip"));
        // Images 1 to 3 get dates 1000, 2000 and 3000, which fixes the time-increase order
        // asserted below.
        for (int i = 1; i <= 3; i++) {
            mManager.addTagToImage(image(i), "p" + i + ".jpg", i * 1000L, "Trip");
        }
        // the same pair again adds nothing
        mManager.addTagToImage(image(1), "p1.jpg", 1000L, "Trip");
        // The count is 3, not 4, because the repeated image and tag pair was not counted again.
        assertEquals(3, taggedCount("Trip"));
        assertEquals(Arrays.asList("/local/image/item/1", "/local/image/item/2",
                "/local/image/item/3"), strings(mManager.getImagesByMultiTagsOrderByTimeIncrease(
                new String[] {"Trip"})));
        assertEquals(Arrays.asList("Trip"), mManager.getTagNameListByImageId(image(2)));

        // After the rename the three links belong to Journey and Trip no longer exists.
        mManager.renameTag("Trip", "Journey");
        assertFalse(mManager.isTagExisted("Trip"));
        assertEquals(3, mManager.getImagesByMultiTagsOrderByTimeDecrease(
                new String[] {"Journey"}).size());
        assertEquals(Arrays.asList("Journey"), mManager.getAllTagsName());

        // Removing image 1's only tag makes isTagged false and lowers Journey's count from 3 to 2.
        mManager.deleteTagfromImage(image(1), "Journey");
        assertFalse(mManager.isTagged(image(1)));
        assertEquals(2, taggedCount("Journey"));

        // Deleting the tag leaves no tags and so no tagged images.
        mManager.deleteTag("Journey");
        assertEquals(0, mManager.getNumOfTags());
        assertTrue(mManager.getTaggedImageOrderByName().isEmpty());
    }

    @Test
    public void tagCacheIsLoadedWithDefaultTagsAndOnStart() throws Exception {
        String food = mContext.getString(R.string.default_tag_food);
        // initTagsTable adds default tags, among them the food tag read from resources.
        mManager.initTagsTable();
        assertTrue(mManager.isTagExisted(food));

        // A manager built after dropping the singleton counts 2 tags, so the defaults are read
        // from the database on start and not only held by the first manager.
        EPhotoStampManager restarted = StampTestApp.newManager(mContext);
        assertEquals(2, restarted.getNumOfTags());
        Path photo = image(4);
        restarted.addTagToImage(photo, "d.jpg", 4000L, food);
        // The new manager can tag with a default it only loaded, and the count map holds 1 for the
        // photo.
        assertEquals(1, restarted.getTagCountOfImages(Arrays.asList(photo)).get(photo).intValue());
    }

    @Test
    public void pinAndUnpinFolderAndFriend() {
        Path folder = Path.fromString("/local/all/123");
        PinFolderData data = new PinFolderData(folder, image(5), "Camera");
        // Pinning the same folder a second time returns false.
        assertTrue(mManager.addPinFolder(data));
        assertFalse(mManager.addPinFolder(data));
        assertTrue(mManager.isFolerPin(folder));
        assertEquals("Camera", mManager.getPinFolderList().get(0).getFolderTitle());
        assertTrue(mManager.deletePinFolder(folder));
        assertFalse(mManager.isFolerPin(folder));
        assertEquals(0, mManager.getPinFolderCount());

        // Friend ids 1 to 4 fill the pins; the fifth add is refused.
        for (int id = 1; id <= 4; id++) {
            assertTrue(mManager.addPinFriend(new PinFriendData(id, "friend" + id)));
        }
        // four pins at most
        assertFalse(mManager.addPinFriend(new PinFriendData(5, "friend5")));
        assertTrue(mManager.isFriendPin(3));
        // The first listed friend is the last one added, friend4.
        assertEquals("friend4", mManager.getPinFriendList().get(0).getFriendName());
        // Deleting returns true once and false when the pin is already gone, leaving three.
        assertTrue(mManager.deletePinFriend(3));
        assertFalse(mManager.deletePinFriend(3));
        assertEquals(3, mManager.getPinFriendCount());
    }

    @Test
    public void pinnedFriendsAreKeptPerFriendType() {
        // Rows are inserted directly through the resolver with friend_type 1 and 2 and friend ids
        // 41 and 42.
        for (int type = 1; type <= 2; type++) {
            ContentValues values = new ContentValues();
            values.put("friend_id", 40 + type);
            values.put("friend_name", "type" + type);
            values.put("friend_type", type);
            mContext.getContentResolver().insert(PinImage.PinFriend.CONTENT_URI, values);
        }
        // Only the type 1 row comes back; deleting id 41 under type 2 finds nothing, under type 1
        // removes it, and the type 2 row stays.
        List<PinFriendData> list =
                mManager.getPinFriendList(1, 2);
        assertEquals(1, list.size());
        assertEquals("type1", list.get(0).getFriendName());
        assertFalse(mManager.deletePinFriend(2, 41));
        assertTrue(mManager.deletePinFriend(1, 41));
        assertTrue(mManager.getPinFriendList(1, 2).isEmpty());
        assertEquals(1, mManager.getPinFriendList(2, 0).size());
    }

    @Test
    public void coverIsKeptAndRestoredWhenItsImageIsDeleted() throws Exception {
        Path album = Path.fromString("/local/all/123");
        // The album gets both a cover image, id 5, and a cover id, 2.
        mManager.setCoverImage(album, image(5));
        mManager.setAlbumCover(album, 2);

        // Read through a fresh manager, so both values come from the database.
        EPhotoStampManager restarted = StampTestApp.newManager(mContext);
        assertEquals(5, restarted.getCoverImageID(album));
        assertEquals(2, restarted.getCoverID(album));

        // Deleting image 5 clears the cover image but keeps the cover id.
        restarted.deleteImage(image(5));
        assertFalse(restarted.isCoverImageSet(album));
        assertTrue(restarted.isCoverSet(album));
    }

    @Test
    public void mostViewedRankCountsViews() {
        int image = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        assertFalse(mManager.isMostHaveData());
        // Image 1 is viewed twice and image 2 once, so the raw query sorted by image_rank
        // descending has image 1 first with rank 2.
        mManager.addMostViewRank(image(1), "a.jpg", 1000L, image, false);
        mManager.addMostViewRank(image(1), "a.jpg", 1000L, image, false);
        mManager.addMostViewRank(image(2), "b.jpg", 2000L, image, false);

        Cursor c = mContext.getContentResolver().query(HomePageImage.MostViewImage.CONTENT_URI,
                new String[] {"image_path", "image_rank"}, null, null, "image_rank DESC");
        try {
            assertTrue(c.moveToFirst());
            assertEquals("/local/image/item/1", c.getString(0));
            assertEquals(2, c.getInt(1));
        } finally {
            c.close();
        }
        assertTrue(mManager.isMostHaveData());
        // The path list puts image 2 before image 1, an order different from the rank order read
        // above.
        assertEquals(Arrays.asList("/local/image/item/2", "/local/image/item/1"),
                strings(mManager.getMostViewPathList()));

        mManager.clearAllMostView();
        assertFalse(mManager.isMostHaveData());
    }

    @Test
    public void allFaceIdListsTheContactsOfDetectedFaces() {
        // Images 5 and 6 get a face each with the same numbers; only image 5's face is linked to
        // contact 7, so getAllFaceId lists 0 for the unlinked face and 7.
        mManager.setFaceInfoToDB(image(5), 1, 2, 3, 4, 0, new byte[] {1});
        mManager.setFaceInfoToDB(image(6), 1, 2, 3, 4, 0, new byte[] {2});
        long faceId = mManager.getFaceNameByImagePath(image(5)).get(0);
        mManager.tagContactToFaceInfo(faceId, 7);

        assertEquals(Arrays.asList(0L, 7L), mManager.getAllFaceId());
    }
}
