/*
 * Checks EPhotoStampProvider from outside through the content resolver. One test covers routing: a
 * path the provider does not match gets a null query and zero deletes, an insert into image
 * features answers with the table URI plus the new row id, and EPhotoServiceManager stores and
 * reads back twelve features for an image. The other writes a version 6 ephoto.db by hand with
 * rows, then starts the provider on that file and checks the carried-over rows, the new columns,
 * the new empty tables and the stored version 11.
 */
package com.teltario.ephoto.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The provider's routing and its upgrade of an older ephoto.db. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EPhotoStampProviderTest {

    /**
     * Each test registers a provider under its authority before using the resolver.
     */
    private static ContentResolver startProvider() {
        Robolectric.buildContentProvider(EPhotoStampProvider.class)
                .create(EPhotoStampProvider.AUTHORITY);
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void unknownPathIsIgnoredAndFeaturesInsertAnswersWithItsOwnUri() {
        ContentResolver resolver = startProvider();
        // recent_view is a path under the authority that the provider does not route.
        Uri unknown = Uri.parse("content://" + EPhotoStampProvider.AUTHORITY + "/recent_view");
        assertNull(resolver.query(unknown, null, null, null, null));
        assertEquals(0, resolver.delete(unknown, null, null));

        ContentValues values = new ContentValues();
        values.put("image_id", 9);
        Uri inserted = resolver.insert(ImageFeatures.CONTENT_URI, values);
        // The first row of the new table gets id 1, so the answer is CONTENT_URI followed by /1.
        assertEquals(ImageFeatures.CONTENT_URI.toString() + "/1", inserted.toString());

        EPhotoServiceManager service = new EPhotoServiceManager(RuntimeEnvironment.getApplication());
        List<Integer> features = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        // Image 10 gets the twelve values, which read back in the same order.
        service.setImageFeatures(10, features);
        assertEquals(features, service.getImageFeatures(10));
    }

    @Test
    public void versionSixDatabaseIsUpgraded() {
        Context context = RuntimeEnvironment.getApplication();
        // The file goes where the application keeps its databases and is written before the
        // provider starts, so the provider opens this old file.
        File file = context.getDatabasePath("ephoto.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old favourite and tag tables key rows by image_id alone; there is no image_path
        // column yet.
        old.execSQL("CREATE TABLE favorite_image(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,image_name TEXT,image_date INTEGER);");
        old.execSQL("CREATE TABLE tag_image(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,image_name TEXT,image_date INTEGER);");
        old.execSQL("CREATE VIRTUAL TABLE tags USING FTS3(tag_name TEXT UNIQUE,tagged_count INTEGER);");
        old.execSQL("CREATE TABLE tagged_map(image_id INTEGER,tag_id INTEGER,CONSTRAINT pk_image_tag PRIMARY KEY (image_id, tag_id));");
        old.execSQL("CREATE TABLE my_albums(album_id INTEGER PRIMARY KEY AUTOINCREMENT,album_path TEXT UNIQUE,cover_id INTEGER,cover_image_id INTEGER);");
        old.execSQL("CREATE TABLE image_features(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,feature_1 INTEGER,feature_2 INTEGER,feature_3 INTEGER,feature_4 INTEGER,feature_5 INTEGER,feature_6 INTEGER,feature_7 INTEGER,feature_8 INTEGER,feature_9 INTEGER,feature_10 INTEGER,feature_11 INTEGER,feature_12 INTEGER);");
        old.execSQL("INSERT INTO favorite_image(image_id,image_name,image_date) VALUES (42,'a.jpg',1000)");
        old.execSQL("INSERT INTO tag_image(image_id,image_name,image_date) VALUES (43,'b.jpg',2000)");
        // Sets SQLite's stored user version to 6, the number the opening code compares with its
        // own.
        old.setVersion(6);
        old.close();

        ContentResolver resolver = startProvider();
        // image_path is filled from the old image_id, so 42 becomes /local/image/item/42, and the
        // name carries over.
        Cursor c = resolver.query(StampImages.FavoriteImage.CONTENT_URI,
                new String[] {"image_id", "image_path", "image_name"}, null, null, null);
        try {
            assertTrue(c.moveToFirst());
            assertEquals(42, c.getLong(0));
            assertEquals("/local/image/item/42", c.getString(1));
            assertEquals("a.jpg", c.getString(2));
        } finally {
            c.close();
        }
        c = resolver.query(StampImages.TagImage.CONTENT_URI, new String[] {"image_path"},
                null, null, null);
        try {
            assertTrue(c.moveToFirst());
            assertEquals("/local/image/item/43", c.getString(0));
        } finally {
            c.close();
        }

        // The friend table is absent from version 6; an insert without friend_type reads back 0.
        ContentValues friend = new ContentValues();
        friend.put("friend_id", 5);
        friend.put("friend_name", "Ann");
        resolver.insert(PinImage.PinFriend.CONTENT_URI, friend);
        c = resolver.query(PinImage.PinFriend.CONTENT_URI, new String[] {"friend_type"},
                null, null, null);
        try {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        } finally {
            c.close();
        }
        // None of these tables exists in version 6; after the upgrade each query returns a cursor
        // with no rows.
        for (Uri table : new Uri[] {StampImages.FaceImage.CONTENT_URI, FaceImageMap.CONTENT_URI,
                HomePageImage.MostViewImage.CONTENT_URI, HomePageImage.PinFolder.CONTENT_URI}) {
            c = resolver.query(table, null, null, null, null);
            assertEquals(0, c.getCount());
            c.close();
        }
        // Opened read-only after the provider ran, to read the stored version, now 11.
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(file.getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(11, upgraded.getVersion());
        upgraded.close();
    }
}
