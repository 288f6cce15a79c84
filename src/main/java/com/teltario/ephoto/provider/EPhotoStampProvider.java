/*
 * Exposes the app's SQLite tables through a ContentProvider. A URI path under AUTHORITY is matched
 * to an integer code, and each of delete, insert, query and update switches on that code to call a
 * table helper object. Where one helper serves several tables, the provider passes it a table
 * name. All helpers are built in onCreate around one writable database opened by the nested
 * DatabaseHelper, which creates the schema on first open and migrates older versions step by step.
 * A URI that matches no registered path falls through every switch, so the call returns 0 or null.
 */
package com.teltario.ephoto.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.Path;

import java.util.ArrayList;

/**
 * Holds one helper object per table group. All of them are created in onCreate and work on the
 * same SQLiteDatabase.
 */
public class EPhotoStampProvider extends ContentProvider {
    /**
     * Host part that every URI handled by this provider must carry for the matcher below to
     * recognise it.
     */
    public static final String AUTHORITY = "com.teltario.ephoto.stamp.provider";

    private static final int STAMP_FAVORITE = 1;
    private static final int STAMP_TAG = 3;
    private static final int STAMP_FACE = 4;
    private static final int ALBUM_COVER = 5;
    private static final int IMAGE_TAG = 6;
    private static final int TAG_IMAGE_MAP = 7;
    private static final int FACE_IMAGE_MAP = 8;
    private static final int IMAGE_FEATURES = 9;
    private static final int MOST_VIEW = 10;
    private static final int RECENT_VIEW = 11;
    private static final int PIN_FOLDER = 12;
    private static final int PIN_FRIEND = 13;

    private static final String TAG = "EPhotoStampProvider";

    /**
     * Each path is registered without an id segment, so only the exact path matches. A URI with an
     * extra segment, such as favorite_image/5, gets NO_MATCH.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        mUriMatcher.addURI(AUTHORITY, "favorite_image", STAMP_FAVORITE);
        mUriMatcher.addURI(AUTHORITY, "tag_image", STAMP_TAG);
        mUriMatcher.addURI(AUTHORITY, "my_albums", ALBUM_COVER);
        mUriMatcher.addURI(AUTHORITY, "tags", IMAGE_TAG);
        mUriMatcher.addURI(AUTHORITY, "tagged_map", TAG_IMAGE_MAP);
        mUriMatcher.addURI(AUTHORITY, "image_features", IMAGE_FEATURES);
        mUriMatcher.addURI(AUTHORITY, "face_image", STAMP_FACE);
        mUriMatcher.addURI(AUTHORITY, "face_image_map", FACE_IMAGE_MAP);
        mUriMatcher.addURI(AUTHORITY, "most_view", MOST_VIEW);
        mUriMatcher.addURI(AUTHORITY, "pin_folder", PIN_FOLDER);
        mUriMatcher.addURI(AUTHORITY, "pin_friend", PIN_FRIEND);
    }

    /**
     * Opened once in onCreate and handed to every table helper, so all reads and writes go through
     * this one connection.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDatabase;

    private StampImages mStampImages;
    private ImageTags mImageTags;
    private TagImageMap mTagImageMap;
    private FaceImageMap mFaceImageMap;
    private ImageFeatures mImageFeatures;
    private AlbumCover mAlbumCover;
    private HomePageImage mHomePageImage;

    @Override
    public boolean onCreate() {
        // getWritableDatabase runs DatabaseHelper.onCreate for a new file, or onUpgrade when the
        // stored version is below DATABASE_VERSION, so the schema is current before any helper is
        // built on it.
        mDbHelper = new DatabaseHelper(getContext());
        mDatabase = mDbHelper.getWritableDatabase();

        mAlbumCover = new AlbumCover(mDatabase);
        mStampImages = new StampImages(mDatabase);
        mImageTags = new ImageTags(mDatabase);
        mTagImageMap = new TagImageMap(mDatabase);
        mFaceImageMap = new FaceImageMap(mDatabase);
        mImageFeatures = new ImageFeatures(mDatabase);
        mHomePageImage = new HomePageImage(mDatabase);

        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 for an unmatched URI, so such a delete reports no rows removed.
        int ret = 0;
        switch (mUriMatcher.match(uri)) {
        case STAMP_FAVORITE:
            // These table name strings are the same names DatabaseHelper uses when it creates the
            // tables.
            ret = mStampImages.delete("favorite_image", selection, selectionArgs);
            break;
        case STAMP_TAG:
            ret = mStampImages.delete("tag_image", selection, selectionArgs);
            break;
        case STAMP_FACE:
            ret = mStampImages.delete("face_image", selection, selectionArgs);
            break;
        case ALBUM_COVER:
            ret = mAlbumCover.delete(selection, selectionArgs);
            break;
        case IMAGE_TAG:
            ret = mImageTags.delete(selection, selectionArgs);
            break;
        case TAG_IMAGE_MAP:
            ret = mTagImageMap.delete(selection, selectionArgs);
            break;
        case FACE_IMAGE_MAP:
            ret = mFaceImageMap.delete(selection, selectionArgs);
            break;
        case IMAGE_FEATURES:
            ret = mImageFeatures.delete(selection, selectionArgs);
            break;
        case MOST_VIEW:
            ret = mHomePageImage.delete("most_view", selection, selectionArgs);
            break;
        case PIN_FOLDER:
            ret = mHomePageImage.delete("pin_folder", selection, selectionArgs);
            break;
        case PIN_FRIEND:
            ret = mHomePageImage.delete("pin_friend", selection, selectionArgs);
            break;
        }
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        // Stays null for an unmatched URI, and that null is what the caller receives.
        Uri inserted = null;
        switch (mUriMatcher.match(uri)) {
        case STAMP_FAVORITE:
            id = mStampImages.insert("favorite_image", values);
            inserted = ContentUris.withAppendedId(StampImages.FavoriteImage.CONTENT_URI, id);
            break;
        case STAMP_TAG:
            id = mStampImages.insert("tag_image", values);
            inserted = ContentUris.withAppendedId(StampImages.TagImage.CONTENT_URI, id);
            break;
        case STAMP_FACE:
            id = mStampImages.insert("face_image", values);
            inserted = ContentUris.withAppendedId(StampImages.FaceImage.CONTENT_URI, id);
            break;
        case ALBUM_COVER:
            id = mAlbumCover.insert(values);
            inserted = ContentUris.withAppendedId(AlbumCover.CONTENT_URI, id);
            break;
        case IMAGE_TAG:
            id = mImageTags.insert(values);
            inserted = ContentUris.withAppendedId(ImageTags.CONTENT_URI, id);
            break;
        case TAG_IMAGE_MAP:
            id = mTagImageMap.insert(values);
            inserted = ContentUris.withAppendedId(TagImageMap.CONTENT_URI, id);
            break;
        case FACE_IMAGE_MAP:
            id = mFaceImageMap.insert(values);
            inserted = ContentUris.withAppendedId(FaceImageMap.CONTENT_URI, id);
            break;
        case IMAGE_FEATURES:
            id = mImageFeatures.insert(values);
            inserted = ContentUris.withAppendedId(ImageFeatures.CONTENT_URI, id);
            break;
        case MOST_VIEW:
            id = mHomePageImage.insert("most_view", values);
            inserted = ContentUris.withAppendedId(HomePageImage.MostViewImage.CONTENT_URI, id);
            break;
        case PIN_FOLDER:
            id = mHomePageImage.insert("pin_folder", values);
            inserted = ContentUris.withAppendedId(HomePageImage.PinFolder.CONTENT_URI, id);
            break;
        case PIN_FRIEND:
            id = mHomePageImage.insert("pin_friend", values);
            inserted = ContentUris.withAppendedId(HomePageImage.PinFriend.CONTENT_URI, id);
            break;
        }
        return inserted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = null;
        switch (mUriMatcher.match(uri)) {
        case STAMP_FAVORITE:
            c = mStampImages.query("favorite_image", projection, selection,
                    selectionArgs, sortOrder);
            break;
        case STAMP_TAG:
            c = mStampImages.query("tag_image", projection, selection, selectionArgs,
                    sortOrder);
            break;
        case STAMP_FACE:
            c = mStampImages.query("face_image", projection, selection,
                    selectionArgs, sortOrder);
            break;
        case ALBUM_COVER:
            c = mAlbumCover.query(projection, selection, selectionArgs, sortOrder);
            break;
        case IMAGE_TAG:
            c = mImageTags.query(projection, selection, selectionArgs, sortOrder);
            break;
        case TAG_IMAGE_MAP:
            c = mTagImageMap.query(projection, selection, selectionArgs, sortOrder);
            break;
        case FACE_IMAGE_MAP:
            c = mFaceImageMap.query(projection, selection, selectionArgs, sortOrder);
            break;
        case IMAGE_FEATURES:
            c = mImageFeatures.query(projection, selection, selectionArgs, sortOrder);
            break;
        case MOST_VIEW:
            c = mHomePageImage.query("most_view", projection, selection,
                    selectionArgs, sortOrder);
            break;
        case PIN_FOLDER:
            c = mHomePageImage.query("pin_folder", projection, selection,
                    selectionArgs, sortOrder);
            break;
        case PIN_FRIEND:
            c = mHomePageImage.query("pin_friend", projection, selection,
                    selectionArgs, sortOrder);
            break;
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int ret = 0;
        switch (mUriMatcher.match(uri)) {
        case STAMP_FAVORITE:
            ret = mStampImages.update("favorite_image", values, selection,
                    selectionArgs);
            break;
        case STAMP_TAG:
            ret = mStampImages.update("tag_image", values, selection, selectionArgs);
            break;
        case STAMP_FACE:
            ret = mStampImages.update("face_image", values, selection, selectionArgs);
            break;
        case ALBUM_COVER:
            ret = mAlbumCover.update(values, selection, selectionArgs);
            break;
        case IMAGE_TAG:
            ret = mImageTags.update(values, selection, selectionArgs);
            break;
        case TAG_IMAGE_MAP:
            ret = mTagImageMap.update(values, selection, selectionArgs);
            break;
        case FACE_IMAGE_MAP:
            ret = mFaceImageMap.update(values, selection, selectionArgs);
            break;
        case IMAGE_FEATURES:
            ret = mImageFeatures.update(values, selection, selectionArgs);
            break;
        case MOST_VIEW:
            ret = mHomePageImage.update("most_view", values, selection,
                    selectionArgs);
            break;
        case PIN_FOLDER:
            ret = mHomePageImage.update("pin_folder", values, selection,
                    selectionArgs);
            break;
        case PIN_FRIEND:
            ret = mHomePageImage.update("pin_friend", values, selection,
                    selectionArgs);
            break;
        }
        return ret;
    }

    /**
     * Creates the ephoto.db schema and migrates older versions of it. The provider builds one
     * instance and keeps its writable database.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "ephoto.db";
        /**
         * Raising this makes onUpgrade run on existing installs. Any schema change in onCreate
         * needs a matching step in onUpgrade so both paths end with the same tables.
         */
        private static final int DATABASE_VERSION = 11;
        /**
         * Static, so all instances share it, and the most recently constructed helper's context is
         * the one initTagsTable reads. It is only set by the constructor.
         */
        private static Context mContex;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContex = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE favorite_image(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,image_path TEXT,image_name TEXT,image_date INTEGER);");
            db.execSQL("CREATE TABLE tag_image(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,image_path TEXT,image_name TEXT,image_date INTEGER);");
            // tags is an FTS3 full text search virtual table, so rows are keyed by its implicit
            // rowid rather than a declared _id column.
            db.execSQL("CREATE VIRTUAL TABLE tags USING FTS3(tag_name TEXT UNIQUE,tagged_count INTEGER);");
            // The composite primary key allows many tags per image and many images per tag, but
            // rejects a second row for the same image and tag pair.
            db.execSQL("CREATE TABLE tagged_map(image_id INTEGER,tag_id INTEGER,CONSTRAINT pk_image_tag PRIMARY KEY (image_id, tag_id));");
            db.execSQL("CREATE TABLE my_albums(album_id INTEGER PRIMARY KEY AUTOINCREMENT,album_path TEXT UNIQUE,cover_id INTEGER,cover_image_id INTEGER);");
            db.execSQL("CREATE TABLE image_features(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,feature_1 INTEGER,feature_2 INTEGER,feature_3 INTEGER,feature_4 INTEGER,feature_5 INTEGER,feature_6 INTEGER,feature_7 INTEGER,feature_8 INTEGER,feature_9 INTEGER,feature_10 INTEGER,feature_11 INTEGER,feature_12 INTEGER);");
            db.execSQL("CREATE TABLE face_image(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,has_face INTEGER,face_tagged INTEGER,photo_detected INTEGER,image_path TEXT,image_name TEXT,image_date INTEGER);");
            // face_id is the key here and image_id is not unique, so several rows may share one
            // image_id.
            db.execSQL("CREATE TABLE face_image_map(face_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER,contact_id INTEGER,top INTEGER,left INTEGER,bottom INTEGER,right INTEGER,orient INTEGER,feature BLOB);");
            db.execSQL("CREATE TABLE most_view(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,image_path TEXT,image_name TEXT,image_date INTEGER,image_rank INTEGER,media_type INTEGER,is_image INTEGER);");
            db.execSQL("CREATE TABLE pin_folder(_id INTEGER PRIMARY KEY AUTOINCREMENT,folder_name TEXT,folder_path TEXT,folder_cover_path TEXT);");
            db.execSQL("CREATE TABLE pin_friend(_id INTEGER PRIMARY KEY AUTOINCREMENT,friend_id INTEGER UNIQUE,friend_name TEXT,friend_type INTEGER DEFAULT 0);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
           if (oldVersion <= 6) {
                updateFavoriteImage(db);
                updateTagImage(db);
            }
            if(oldVersion <= 7) {
                // Versions up to 7 have no face tables, so they are created here. The next block
                // then rebuilds face_image, which on these databases copies no rows.
                db.execSQL("CREATE TABLE face_image(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,has_face INTEGER,face_tagged INTEGER,photo_detected INTEGER,image_path TEXT,image_name TEXT,image_date INTEGER);");
                db.execSQL("CREATE TABLE face_image_map(face_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER,contact_id INTEGER,top INTEGER,left INTEGER,bottom INTEGER,right INTEGER,orient INTEGER,feature BLOB);");
            }
            if (oldVersion <= 8) {
                updateFaceImage(db);
            }
            if (oldVersion <= 9) {
                db.execSQL("CREATE TABLE most_view(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,image_path TEXT,image_name TEXT,image_date INTEGER,image_rank INTEGER,media_type INTEGER,is_image INTEGER);");
                db.execSQL("CREATE TABLE pin_folder(_id INTEGER PRIMARY KEY AUTOINCREMENT,folder_name TEXT,folder_path TEXT,folder_cover_path TEXT);");
                // pin_friend is created without friend_type because the next block adds that
                // column. Together the two steps match onCreate.
                db.execSQL("CREATE TABLE pin_friend(_id INTEGER PRIMARY KEY AUTOINCREMENT,friend_id INTEGER UNIQUE,friend_name TEXT);");
            }
            if (oldVersion <= 10) {
                // DEFAULT 0 gives every existing row a value in the new column.
                db.execSQL("ALTER TABLE pin_friend ADD COLUMN friend_type INTEGER DEFAULT 0");
            }
        }

        /**
         * Rebuilds favorite_image while keeping its rows. It reads every row, recomputes
         * image_path from image_id, drops and recreates the table, then reinserts the rows. If the
         * query returns no cursor, the table is simply recreated empty.
         */
        private void updateFavoriteImage(SQLiteDatabase db) {
            Cursor c = db.query("favorite_image", StampImages.PROJECTION_IMAGE,
                    null, null, null, null, null);
            if (c == null) {
                db.execSQL("DROP TABLE IF EXISTS favorite_image");
                db.execSQL("CREATE TABLE favorite_image(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,image_path TEXT,image_name TEXT,image_date INTEGER);");
            } else {
                // Rows are buffered in parallel lists, one entry per row at the same index,
                // because the table is dropped before the rows are written back.
                final ArrayList<Long> idList = new ArrayList<Long>();
                final ArrayList<String> pathList = new ArrayList<String>();
                final ArrayList<String> nameList = new ArrayList<String>();
                final ArrayList<Long> dateList = new ArrayList<Long>();
                if (c.moveToFirst()) {
                    // Column indexes are looked up once, on the first row, and reused for every
                    // row. getColumnIndex returns -1 if PROJECTION_IMAGE lacks one of these
                    // columns.
                    int index_id = c.getColumnIndex("image_id");
                    int index_name = c.getColumnIndex("image_name");
                    int index_date = c.getColumnIndex("image_date");
                    do {
                        long id = c.getLong(index_id);
                        // Any stored path is not read. The path is rebuilt from the id, so every
                        // kept row gets the form StampUtils produces.
                        Path path = StampUtils.getImagePathFromId(id);
                        idList.add(id);
                        pathList.add(path.toString());
                        nameList.add(c.getString(index_name));
                        dateList.add(c.getLong(index_date));
                    } while (c.moveToNext());
                }
                c.close();
                db.execSQL("DROP TABLE IF EXISTS favorite_image");
                db.execSQL("CREATE TABLE favorite_image(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,image_path TEXT,image_name TEXT,image_date INTEGER);");
                // _id is not copied, so reinserted rows get new AUTOINCREMENT ids. An empty old
                // table gives size 0, so nothing is inserted.
                final int size = idList.size();
                for (int i = 0; i < size; i++) {
                    ContentValues values = new ContentValues();
                    values.put("image_id", idList.get(i));
                    values.put("image_path", pathList.get(i));
                    values.put("image_name", nameList.get(i));
                    values.put("image_date", dateList.get(i));
                    db.insert("favorite_image", null, values);
                }
            }
        }

        /**
         * Same rebuild as updateFavoriteImage, applied to tag_image, with each path again
         * recomputed from image_id.
         */
        private void updateTagImage(SQLiteDatabase db) {
            Cursor c = db.query("tag_image", StampImages.PROJECTION_IMAGE, null,
                    null, null, null, null);
            if (c == null) {
                db.execSQL("DROP TABLE IF EXISTS tag_image");
                db.execSQL("CREATE TABLE tag_image(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,image_path TEXT,image_name TEXT,image_date INTEGER);");
            } else {
                final ArrayList<Long> idList = new ArrayList<Long>();
                final ArrayList<String> pathList = new ArrayList<String>();
                final ArrayList<String> nameList = new ArrayList<String>();
                final ArrayList<Long> dateList = new ArrayList<Long>();
                if (c.moveToFirst()) {
                    int index_id = c.getColumnIndex("image_id");
                    int index_name = c.getColumnIndex("image_name");
                    int index_date = c.getColumnIndex("image_date");
                    do {
                        long id = c.getLong(index_id);
                        Path path = StampUtils.getImagePathFromId(id);
                        idList.add(id);
                        pathList.add(path.toString());
                        nameList.add(c.getString(index_name));
                        dateList.add(c.getLong(index_date));
                    } while (c.moveToNext());
                }
                c.close();
                db.execSQL("DROP TABLE IF EXISTS tag_image");
                db.execSQL("CREATE TABLE tag_image(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,image_path TEXT,image_name TEXT,image_date INTEGER);");
                final int size = idList.size();
                for (int i = 0; i < size; i++) {
                    ContentValues values = new ContentValues();
                    values.put("image_id", idList.get(i));
                    values.put("image_path", pathList.get(i));
                    values.put("image_name", nameList.get(i));
                    values.put("image_date", dateList.get(i));
                    db.insert("tag_image", null, values);
                }
            }
        }

        /**
         * Rebuilds face_image to add the photo_detected column. It keeps image_id, has_face,
         * face_tagged, path, name and date from every old row and recreates the table empty when
         * no cursor is returned.
         */
        private void updateFaceImage(SQLiteDatabase db) {
            Cursor c = db.query("face_image", StampImages.PROJECTION_FACE, null,
                    null, null, null, null);
            if (c == null) {
                db.execSQL("DROP TABLE IF EXISTS face_image");
                db.execSQL("CREATE TABLE face_image(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,has_face INTEGER,face_tagged INTEGER,photo_detected INTEGER,image_path TEXT,image_name TEXT,image_date INTEGER);");
            } else {
                final ArrayList<Long> idList = new ArrayList<Long>();
                final ArrayList<Integer> hadFaceList = new ArrayList<Integer>();
                final ArrayList<Integer> faceTaggedList = new ArrayList<Integer>();
                final ArrayList<String> pathList = new ArrayList<String>();
                final ArrayList<String> nameList = new ArrayList<String>();
                final ArrayList<Long> dateList = new ArrayList<Long>();
                if (c.moveToFirst()) {
                    int index_id = c.getColumnIndex("image_id");
                    int index_hasFace = c.getColumnIndex("has_face");
                    int index_tagged = c.getColumnIndex("face_tagged");
                    int index_path = c.getColumnIndex("image_path");
                    int index_name = c.getColumnIndex("image_name");
                    int index_date = c.getColumnIndex("image_date");
                    do {
                        idList.add(c.getLong(index_id));
                        hadFaceList.add(c.getInt(index_hasFace));
                        faceTaggedList.add(c.getInt(index_tagged));
                        // Unlike the favorite and tag rebuilds, the existing image_path is copied
                        // unchanged.
                        pathList.add(c.getString(index_path));
                        nameList.add(c.getString(index_name));
                        dateList.add(c.getLong(index_date));
                    } while (c.moveToNext());
                }
                c.close();
                db.execSQL("DROP TABLE IF EXISTS face_image");
                db.execSQL("CREATE TABLE face_image(_id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER UNIQUE,has_face INTEGER,face_tagged INTEGER,photo_detected INTEGER,image_path TEXT,image_name TEXT,image_date INTEGER);");
                final int size = idList.size();
                for (int i = 0; i < size; i++) {
                    ContentValues values = new ContentValues();
                    values.put("image_id", idList.get(i));
                    values.put("has_face", hadFaceList.get(i));
                    values.put("face_tagged", faceTaggedList.get(i));
                    // Every row carried over is written with photo_detected 1, since the old table
                    // had no such column to copy.
                    values.put("photo_detected", 1);
                    values.put("image_path", pathList.get(i));
                    values.put("image_name", nameList.get(i));
                    values.put("image_date", dateList.get(i));
                    db.insert("face_image", null, values);
                }
            }
        }

        /**
         * Adds the default tags, read from string resources, to tags with tagged_count 0, skipping
         * any name already stored. It reads the static mContex, so a DatabaseHelper must have been
         * constructed first.
         */
        public void initTagsTable(SQLiteDatabase db) {
            String[] defaultTags = {
                    mContex.getResources().getString(R.string.default_tag_food),
                    mContex.getResources().getString(R.string.default_tag_travel)
            };

            ArrayList<String> savedTags = new ArrayList<String>();

            // Restricts the query to the default tag names, so savedTags holds only those that
            // already exist.
            String selection = "tag_name IN ("
                    + StampUtils.getTagNameSelection(defaultTags)
                    + ")";

            // Only tag_name is requested, which is why getString(0) below reads it.
            Cursor c = db.query("tags", new String[] {
                    "tag_name"
            }, selection, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        savedTags.add(c.getString(0));
                    } while (c.moveToNext());
                }
                c.close();
            }

            for (String tag : defaultTags) {
                // A default tag is inserted only when it was not found. For example, if only the
                // second default tag is stored, just the first one is added.
                if (savedTags.size() == 0 || !savedTags.contains(tag)) {
                    ContentValues values = new ContentValues();
                    values.put("tag_name", tag);
                    values.put("tagged_count", 0);
                    db.insert("tags", null, values);
                }
            }
        }
    }
}
