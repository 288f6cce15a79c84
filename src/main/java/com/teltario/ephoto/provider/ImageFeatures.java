/*
 * Defines the SQLite table that stores twelve integer feature values per image id, plus a thin
 * wrapper that runs query, insert, delete and update on that table in the database handed to the
 * constructor.
 */
package com.teltario.ephoto.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class ImageFeatures implements BaseColumns {
    public static final String TABLE_NAME = "image_features";
    /**
     * Shares its authority with ImageTags; the final path segment names this table.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.teltario.ephoto.stamp.provider" + "/" + TABLE_NAME);

    public static final String COLUMN_IMAGE_ID = "image_id";
    public static final String COLUMN_FEATURE_1 = "feature_1";
    public static final String COLUMN_FEATURE_2 = "feature_2";
    public static final String COLUMN_FEATURE_3 = "feature_3";
    public static final String COLUMN_FEATURE_4 = "feature_4";
    public static final String COLUMN_FEATURE_5 = "feature_5";
    public static final String COLUMN_FEATURE_6 = "feature_6";
    public static final String COLUMN_FEATURE_7 = "feature_7";
    public static final String COLUMN_FEATURE_8 = "feature_8";
    public static final String COLUMN_FEATURE_9 = "feature_9";
    public static final String COLUMN_FEATURE_10 = "feature_10";
    public static final String COLUMN_FEATURE_11 = "feature_11";
    public static final String COLUMN_FEATURE_12 = "feature_12";

    /**
     * Holds only the twelve feature columns, not _id or image_id, so cursors built from it carry
     * just the values.
     */
    public static final String PROJECTION[] = new String[] {
        COLUMN_FEATURE_1,
        COLUMN_FEATURE_2,
        COLUMN_FEATURE_3,
        COLUMN_FEATURE_4,
        COLUMN_FEATURE_5,
        COLUMN_FEATURE_6,
        COLUMN_FEATURE_7,
        COLUMN_FEATURE_8,
        COLUMN_FEATURE_9,
        COLUMN_FEATURE_10,
        COLUMN_FEATURE_11,
        COLUMN_FEATURE_12
    };


    /**
     * image_id is UNIQUE, so at most one row exists per image; a second insert with the same id
     * fails, and SQLiteDatabase.insert reports that as -1 rather than throwing.
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + "("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
            + COLUMN_IMAGE_ID + " INTEGER UNIQUE," 
            + COLUMN_FEATURE_1 + " INTEGER," 
            + COLUMN_FEATURE_2 + " INTEGER," 
            + COLUMN_FEATURE_3 + " INTEGER," 
            + COLUMN_FEATURE_4 + " INTEGER," 
            + COLUMN_FEATURE_5 + " INTEGER,"
            + COLUMN_FEATURE_6 + " INTEGER," 
            + COLUMN_FEATURE_7 + " INTEGER," 
            + COLUMN_FEATURE_8 + " INTEGER,"
            + COLUMN_FEATURE_9 + " INTEGER," 
            + COLUMN_FEATURE_10 + " INTEGER," 
            + COLUMN_FEATURE_11 + " INTEGER,"
            + COLUMN_FEATURE_12 + " INTEGER);";

    private final SQLiteDatabase mDb;

    public ImageFeatures(SQLiteDatabase database) {
        mDb = database;
    }

    public Cursor query(String[] projection
            , String selection
            , String[] selectionArgs
            , String sortOrder) {
        // Passes null groupBy and having, so rows come back ungrouped.
        return mDb.query(TABLE_NAME
                , projection
                , selection
                , selectionArgs
                , null
                , null
                , sortOrder);
    }

    /**
     * With a null nullColumnHack, empty ContentValues cannot be inserted and the call returns -1.
     */
    public long insert(ContentValues initialValues) {
        return mDb.insert(TABLE_NAME, null, initialValues);
    }

    public int delete(String whereClause, String[] whereArgs) {
        return mDb.delete(TABLE_NAME, whereClause, whereArgs);
    }

    public int update(ContentValues values, String whereClause, String[] whereArgs) {
       return mDb.update(TABLE_NAME, values, whereClause, whereArgs);
    }
}
