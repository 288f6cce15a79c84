/*
 * Stands in for the companion app's (com.teltario.gallerynet) own storage. "cloud_albums" and
 * "cloud_photos" hold what each cloud has online (seeded by the start runner or tests through
 * addCloudAlbum/addCloudPhoto); sync copies a logged-in cloud's rows into "albums" and "photos",
 * which the per-cloud content providers serve. Accounts, likes and comments live here too.
 * Web ids: 0 ASUS WebStorage, 1 Facebook, 2 Picasa, 3 Dropbox, 4 SkyDrive.
 */
package com.teltario.gallerynet.stub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CompanionDb extends SQLiteOpenHelper {
    public static final String[] AUTHORITIES = {
            "com.teltario.ephoto.asus.contentprovider",
            "com.teltario.ephoto.facebook.contentprovider",
            "com.teltario.ephoto.cloud.picasa.contentprovider",
            "com.teltario.ephoto.dropbox.contentprovider",
            "com.teltario.ephoto.skydrive.contentprovider"
    };

    static final String ALBUM_COLUMNS = "_id INTEGER, title TEXT, num_photos INTEGER DEFAULT 0,"
            + " cache_flag INTEGER DEFAULT 0, cache_status INTEGER DEFAULT 0, summary TEXT,"
            + " date_published INTEGER DEFAULT 0, date_updated INTEGER DEFAULT 0,"
            + " date_edited INTEGER DEFAULT 0, thumbnail_url TEXT, html_page_url TEXT,"
            + " sync_account TEXT, cache_size INTEGER DEFAULT 0";
    static final String PHOTO_COLUMNS = "_id INTEGER, album_id INTEGER, display_index INTEGER DEFAULT 0,"
            + " title TEXT, summary TEXT, date_published INTEGER DEFAULT 0,"
            + " date_updated INTEGER DEFAULT 0, date_edited INTEGER DEFAULT 0,"
            + " date_taken INTEGER DEFAULT 0, content_type TEXT, content_url TEXT,"
            + " screennail_url TEXT, thumbnail_url TEXT, width INTEGER DEFAULT 0,"
            + " height INTEGER DEFAULT 0, size INTEGER DEFAULT 0, latitude REAL DEFAULT 0,"
            + " longitude REAL DEFAULT 0, exif_make TEXT, exif_model TEXT,"
            + " exif_flash INTEGER DEFAULT 0, exif_focal_length REAL DEFAULT 0,"
            + " exif_fstop REAL DEFAULT 0, exif_exposure REAL DEFAULT 0, exif_iso INTEGER DEFAULT 0,"
            + " sync_account TEXT, cache_pathname TEXT, cache_status INTEGER DEFAULT 0,"
            + " likes INTEGER DEFAULT 0, user_likes INTEGER DEFAULT 0";

    private static CompanionDb sInstance;
    private final Context mContext;

    public static synchronized CompanionDb get(Context context) {
        Context app = context.getApplicationContext();
        // A new application (e.g. the next test) gets its own storage.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new CompanionDb(app);
        }
        return sInstance;
    }

    private CompanionDb(Context context) {
        super(context, "gallerynet_stub.db", null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cloud_albums (web INTEGER, " + ALBUM_COLUMNS + ")");
        db.execSQL("CREATE TABLE cloud_photos (web INTEGER, " + PHOTO_COLUMNS + ")");
        db.execSQL("CREATE TABLE albums (web INTEGER, " + ALBUM_COLUMNS + ")");
        db.execSQL("CREATE TABLE photos (web INTEGER, " + PHOTO_COLUMNS + ")");
        db.execSQL("CREATE TABLE accounts (web INTEGER PRIMARY KEY, name TEXT,"
                + " logined INTEGER DEFAULT 0, syncable INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE comments (_id INTEGER PRIMARY KEY AUTOINCREMENT, web INTEGER,"
                + " photo_id INTEGER, name TEXT, message TEXT, time INTEGER,"
                + " likes INTEGER DEFAULT 0, user_likes INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Puts an album online on a cloud; thumbnailUrl is what that cloud gives as its cover. */
    public static void addCloudAlbum(Context context, int web, long id, String title,
            long dateEdited, String thumbnailUrl) {
        ContentValues v = new ContentValues();
        v.put("web", web);
        v.put("_id", id);
        v.put("title", title);
        v.put("date_edited", dateEdited);
        v.put("date_published", dateEdited);
        v.put("thumbnail_url", thumbnailUrl);
        get(context).getWritableDatabase().insert("cloud_albums", null, v);
    }

    /** Puts a photo online in an album; url is where its bytes are served. */
    public static void addCloudPhoto(Context context, int web, long id, long albumId, String title,
            String contentType, String url, int width, int height, long size, long dateTaken) {
        ContentValues v = new ContentValues();
        v.put("web", web);
        v.put("_id", id);
        v.put("album_id", albumId);
        v.put("display_index", id);
        v.put("title", title);
        v.put("content_type", contentType);
        v.put("content_url", url);
        v.put("screennail_url", url);
        v.put("thumbnail_url", url);
        v.put("width", width);
        v.put("height", height);
        v.put("size", size);
        v.put("date_taken", dateTaken);
        v.put("date_published", dateTaken / 1000);
        get(context).getWritableDatabase().insert("cloud_photos", null, v);
    }

    public boolean isLogined(int web) {
        Cursor c = getReadableDatabase().query("accounts", new String[] {"logined"},
                "web = ?", new String[] {String.valueOf(web)}, null, null, null);
        try {
            return c.moveToFirst() && c.getInt(0) != 0;
        } finally {
            c.close();
        }
    }

    public String getAccountName(int web) {
        Cursor c = getReadableDatabase().query("accounts", new String[] {"name"},
                "web = ? AND logined = 1", new String[] {String.valueOf(web)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void login(int web, String name) {
        ContentValues v = new ContentValues();
        v.put("web", web);
        v.put("name", name);
        v.put("logined", 1);
        getWritableDatabase().insertWithOnConflict("accounts", null, v,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Logging out forgets the account and the cloud's synced rows. */
    public void logout(int web) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(web)};
        db.delete("accounts", "web = ?", args);
        db.delete("albums", "web = ?", args);
        db.delete("photos", "web = ?", args);
        notifyCloud(web);
    }

    public boolean isSyncable(int web) {
        Cursor c = getReadableDatabase().query("accounts", new String[] {"syncable"},
                "web = ? AND logined = 1", new String[] {String.valueOf(web)}, null, null, null);
        try {
            return c.moveToFirst() && c.getInt(0) != 0;
        } finally {
            c.close();
        }
    }

    public void setSyncable(int web, boolean syncable) {
        ContentValues v = new ContentValues();
        v.put("syncable", syncable ? 1 : 0);
        getWritableDatabase().update("accounts", v, "web = ?", new String[] {String.valueOf(web)});
    }

    /** Copies the cloud's online albums and photos into the served tables; false if logged out. */
    public boolean syncAll(int web) {
        if (!isLogined(web)) return false;
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(web)};
        db.beginTransaction();
        try {
            db.delete("albums", "web = ?", args);
            db.delete("photos", "web = ?", args);
            db.execSQL("INSERT INTO albums SELECT * FROM cloud_albums WHERE web = ?", args);
            db.execSQL("INSERT INTO photos SELECT * FROM cloud_photos WHERE web = ?", args);
            db.execSQL("UPDATE albums SET num_photos = (SELECT count(*) FROM photos"
                    + " WHERE photos.web = albums.web AND photos.album_id = albums._id)"
                    + " WHERE web = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyCloud(web);
        return true;
    }

    /** Refreshes one album's photos from the cloud; false if logged out. */
    public boolean syncAlbum(int web, long albumId) {
        if (!isLogined(web)) return false;
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(web), String.valueOf(albumId)};
        db.beginTransaction();
        try {
            db.delete("photos", "web = ? AND album_id = ?", args);
            db.execSQL("INSERT INTO photos SELECT * FROM cloud_photos WHERE web = ? AND album_id = ?",
                    args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyCloud(web);
        return true;
    }

    public void setAlbumCachingFlag(int web, long albumId, int value) {
        ContentValues v = new ContentValues();
        v.put("cache_flag", value);
        getWritableDatabase().update("albums", v, "web = ? AND _id = ?",
                new String[] {String.valueOf(web), String.valueOf(albumId)});
        notifyCloud(web);
    }

    /** A column of a served photo row, or null. */
    public String getPhotoValue(int web, long photoId, String column) {
        Cursor c = getReadableDatabase().query("photos", new String[] {column},
                "web = ? AND _id = ?", new String[] {String.valueOf(web), String.valueOf(photoId)},
                null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private void notifyCloud(int web) {
        if (web < 0 || web >= AUTHORITIES.length) return;
        Uri base = Uri.parse("content://" + AUTHORITIES[web]);
        mContext.getContentResolver().notifyChange(Uri.withAppendedPath(base, "albums"), null, false);
        mContext.getContentResolver().notifyChange(Uri.withAppendedPath(base, "photos"), null, false);
    }
}
