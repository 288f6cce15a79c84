package com.teltario.ephoto.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Wrapper over the three stamp tables (favorite_image, tag_image, face_image); the caller names the
 * table on every call.
 */
public class StampImages {

    /**
     * Columns every stamp table has had since the first schema; the upgrade reads old tables with
     * it, so image_path (recomputed there) is left out.
     */
    public static final String[] PROJECTION_IMAGE = new String[] {
            BaseColumns._ID, "image_id", "image_name", "image_date"
    };

    /**
     * face_image columns before photo_detected was added.
     */
    public static final String[] PROJECTION_FACE = new String[] {
            BaseColumns._ID, "image_id", "has_face", "face_tagged", "image_path", "image_name",
            "image_date"
    };

    private final SQLiteDatabase mDb;

    public StampImages(SQLiteDatabase db) {
        mDb = db;
    }

    public Cursor query(String table, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    public long insert(String table, ContentValues values) {
        return mDb.insert(table, null, values);
    }

    public int delete(String table, String selection, String[] selectionArgs) {
        return mDb.delete(table, selection, selectionArgs);
    }

    public int update(String table, ContentValues values, String selection,
            String[] selectionArgs) {
        return mDb.update(table, values, selection, selectionArgs);
    }

    public static final class FavoriteImage implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + EPhotoStampProvider.AUTHORITY + "/favorite_image");
    }

    public static final class TagImage implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + EPhotoStampProvider.AUTHORITY + "/tag_image");
    }

    public static final class FaceImage implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + EPhotoStampProvider.AUTHORITY + "/face_image");
    }
}
