/*
 * Checks the media sync from two sides. The first test registers MediaStoreWithOneImage under the
 * media authority, seeds a fresh stamp database with favourites, tags, a most-viewed rank and two
 * pinned folders for images 1 and 2, starts DataObserveService directly, then polls until the rows
 * tied to image 2 are gone and checks what is left. The second test launches EPhoto over a
 * temporary picture folder, runs the services it started, deletes the picture through the content
 * resolver, and polls until its favourite mark drops.
 */
package com.teltario.ephoto.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltario.ephoto.Start;
import com.teltario.ephoto.app.EPhoto;
import com.teltario.ephoto.app.TestPictures;
import com.teltario.ephoto.data.DataObserveService;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.main.PinFolderData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The media sync drops the stamp rows of images the media store no longer has; EPhoto starts it, so a picture
 * another app deletes leaves the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class DataObserveServiceTest {
    /**
     * A new directory for each test, removed after it; the second test builds its storage root
     * inside it.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** Stands in for the media store: image 1 exists, in bucket 55; image 2 is gone. */
    public static class MediaStoreWithOneImage extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // Every answer has the columns _id, bucket_id and media_type; a matching query gets
            // one row for image 1 in bucket 55 with media type 1, and any other query gets an
            // empty cursor.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "bucket_id", "media_type"});
            List<String> segments = uri.getPathSegments();
            // An image lookup matches a four-segment path whose second segment is images and last
            // segment is 1, so a lookup of image 2 finds no row and reads as deleted.
            boolean imageOne = segments.size() == 4 && segments.get(1).equals("images")
                    && segments.get(3).equals("1");
            // Folder lookups match the file path with a selection naming bucket 55; bucket 77
            // never matches, so that folder reads as empty.
            boolean bucket55 = segments.get(1).equals("file") && selection != null
                    && selection.contains("bucket_id = 55");
            if (imageOne || bucket55) {
                c.addRow(new Object[] {1, 55, 1});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void syncRemovesRowsOfDeletedImagesAndUnpinsEmptyFolders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registered under the media authority, so resolver queries on media store URIs in this
        // test reach MediaStoreWithOneImage.
        Robolectric.buildContentProvider(MediaStoreWithOneImage.class).create("media");
        // Registers the stamp provider and builds a new manager after dropping the singleton, so
        // the rows below land in a fresh database.
        EPhotoStampManager manager = StampTestApp.newManagerWithProvider(context);
        Path kept = Path.fromString("/local/image/item/1");
        Path gone = Path.fromString("/local/image/item/2");
        Path keptFolder = Path.fromString("/local/all/55");
        Path emptyFolder = Path.fromString("/local/all/77");
        manager.addNewTag("Trip");
        // Both images get a favourite mark and the Trip tag, so Trip's count starts at 2 and
        // should fall to 1 once image 2's rows go.
        for (Path path : Arrays.asList(kept, gone)) {
            manager.setFavorite(path, "x.jpg", 1000L, false);
            manager.addTagToImage(path, "x.jpg", 1000L, "Trip");
        }
        // Only the deleted image has a most-viewed rank, so its removal must leave that table
        // empty, which isMostHaveData reports.
        manager.addMostViewRank(gone, "x.jpg", 1000L,
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, false);
        // Folder 55 is pinned with image 1 as its item and folder 77 with image 2; only 55 matches
        // a bucket in the provider.
        manager.addPinFolder(new PinFolderData(keptFolder, kept, "kept"));
        manager.addPinFolder(new PinFolderData(emptyFolder, gone, "empty"));

        // create followed by startCommand with flags 0 and start id 1 runs the service's start
        // path; isServiceAlive must be set by then.
        ServiceController<DataObserveService> service =
                Robolectric.buildService(DataObserveService.class).create().startCommand(0, 1);
        assertTrue(DataObserveService.isServiceAlive);
        // The removal shows up later, so the test polls every 50 ms for up to 10 s until both rows
        // for image 2 are gone; on timeout the assertions below fail instead of the test hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while ((manager.isFavorite(gone) || manager.isFolerPin(emptyFolder))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }

        assertFalse(manager.isFavorite(gone));
        assertTrue(manager.isFavorite(kept));
        assertEquals(Arrays.asList(kept), manager.getTaggedImageOrderByName());
        // Trip is the only tag added, so the first tag row is Trip and its count must now read 1.
        Cursor tags = context.getContentResolver().query(ImageTags.CONTENT_URI,
                ImageTags.PROJECTION_TAGS, null, null, null);
        try {
            assertTrue(tags.moveToFirst());
            assertEquals(1, tags.getInt(ImageTags.COLUMN_POS_COUNT));
        } finally {
            tags.close();
        }
        assertFalse(manager.isMostHaveData());
        assertFalse(manager.isFolerPin(emptyFolder));
        assertTrue(manager.isFolerPin(keptFolder));

        // Destroying the service must clear the static isServiceAlive flag that the start set.
        service.destroy();
        assertFalse(DataObserveService.isServiceAlive);
    }

    @Test
    public void aPictureDeletedByAnotherAppLeavesTheFavourites() throws Exception {
        // The picture is written under DCIM/Camera of the temporary root, and
        // TestPictures.mediaStore is given that root before EPhoto starts.
        File root = mFolder.newFolder("storage");
        File picture = TestPictures.jpeg(new File(root, "DCIM/Camera"), "a.jpg", 8, 6, 1000000000000L);
        TestPictures.mediaStore(root);
        // A launcher intent taken through setup brings EPhoto to the resumed state; per the class
        // comment, EPhoto is what starts the sync.
        EPhoto ephoto = Robolectric.buildActivity(EPhoto.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The picture's media store URI ends in its id, which becomes the local image path the
        // stamp rows are keyed by.
        Uri uri = TestPictures.imageUri(ephoto, picture);
        Path path = Path.fromString("/local/image/item/" + ContentUris.parseId(uri));
        EPhotoStampManager manager = ephoto.getEPhotoStampManager();
        manager.setFavorite(path, picture.getName(), 1000L, false);
        // the host runs the service EPhoto started, as a device does
        Start.runStartedServices(ephoto.getApplication());

        // Deleting through the resolver is how another app removes a picture.
        ephoto.getContentResolver().delete(uri, null, null);
        // Polls as in the first test, but also idles the main looper each round so that work
        // posted to the main thread runs.
        long deadline = System.currentTimeMillis() + 10000;
        while (manager.isFavorite(path) && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(manager.isFavorite(path));
    }
}
