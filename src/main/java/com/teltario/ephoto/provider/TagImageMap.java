/*
 * Describes the tagged_map table that links images to tags. It provides a content URI, the table's
 * DDL, column names, projections and SQL fragments that other code joins into queries. It also
 * wraps query, insert, delete and update against this table on a supplied SQLiteDatabase. The
 * fragments are not complete statements on their own. The SELECT_*_WHERE_* prefixes leave a
 * subquery or IN clause open for a caller to finish, and the GROUP_BY_* strings supply a closing
 * parenthesis.
 */
package com.teltario.ephoto.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class TagImageMap implements BaseColumns {

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.teltario.ephoto.stamp.provider/tagged_map");

    public static final String TABLE_NAME = "tagged_map";

    /**
     * The composite primary key lets each image/tag pair be stored only once, so one row means one
     * tag on one image.
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + "("
            + "image_id INTEGER," + "tag_id INTEGER," + "CONSTRAINT pk_image_tag "
            + "PRIMARY KEY (image_id, tag_id));";

    public static final String COLUMN_IMAGE_ID = "image_id";

    public static final String COLUMN_TAG_ID = "tag_id";

    public static final String COLUMN_COUNT = "count";

    public static final String[] PROJECTION_TAGGED_MAP = new String[] {
            COLUMN_IMAGE_ID, COLUMN_TAG_ID
    };

    /**
     * Aggregate projection: paired with a GROUP BY on image_id, it yields one row per image with
     * that image's number of tags in the count column.
     */
    public static final String[] PROJECTION_TAG_COUNT = new String[] {
            COLUMN_IMAGE_ID, "count(*) AS " + COLUMN_COUNT
    };

    /**
     * The trailing ")" closes the "FROM (" subquery opened by SELECT_TAG_WHERE_MULTI_IMAGE or
     * SELECT_IMAGE_WHERE_MULTI_TAG.
     */
    public static final String GROUP_BY_IMAGE_ID = "GROUP BY " + COLUMN_IMAGE_ID + ")";

    public static final String GROUP_BY_TAG_ID = "GROUP BY " + COLUMN_TAG_ID + ")";

    public static final String ORDER_BY_TAG_NAME = " ORDER BY UPPER(tag_name)";

    public static final String SELECT_TAG_COUNT_WHERE_MULTI_IMAGE = "SELECT "
            + COLUMN_TAG_ID + ", count(*) AS " + COLUMN_COUNT 
            + " FROM " + TABLE_NAME;

    /**
     * The inner select collects the tag ids mapped to the image bound to "?". The outer select
     * returns those tags' names from the tags table, ordered without regard to case; for example,
     * image 4 tagged with 2 and 9 yields the names of tags 2 and 9.
     */
    public static final String SELECT_TAG_NAME_BY_IMAGE = "SELECT "
            + "tag_name" + " FROM " + "tags"
            + " WHERE " + "docid" + " IN (" + "SELECT " + COLUMN_TAG_ID
            + " FROM " + TABLE_NAME + " WHERE " + COLUMN_IMAGE_ID + "=?" + ")"
            + ORDER_BY_TAG_NAME;

    /**
     * Ends with " IN ", so the caller must append a parenthesized list or subquery of tag ids.
     */
    public static final String SELECT_TAG_NAME_BY_MULTI_IMAGE = "SELECT "
            + "tag_name" + " FROM " + "tags"
            + " WHERE " + "docid" + " IN ";

    public static final String SELECT_TAG_WHERE_MULTI_IMAGE = "SELECT "
            + COLUMN_TAG_ID + " FROM (" + "SELECT " + COLUMN_TAG_ID
            + ", count(*) AS " + COLUMN_COUNT + " FROM " + TABLE_NAME;

    public static final String SELECT_IMAGE_WHERE_MULTI_TAG = "SELECT "
            + COLUMN_IMAGE_ID + " FROM (" + "SELECT " + COLUMN_IMAGE_ID
            + ", count(*) AS " + COLUMN_COUNT + " FROM " + TABLE_NAME;

    private final SQLiteDatabase mDb;

    public TagImageMap(SQLiteDatabase db) {
        mDb = db;
    }

    public Cursor query(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // groupBy and having are passed as null, so any grouping has to come from text placed in
        // the selection.
        return mDb.query(TABLE_NAME, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    public long insert(ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, such as when the
        // image/tag pair already exists.
        return mDb.insert(TABLE_NAME, null, values);
    }

    public int delete(String whereClause, String[] whereArgs) {
        return mDb.delete(TABLE_NAME, whereClause, whereArgs);
    }

    public int update(ContentValues values, String whereClause,
            String[] whereArgs) {
        return mDb.update(TABLE_NAME, values, whereClause, whereArgs);
    }

}
