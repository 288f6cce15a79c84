/*
 * Defines an FTS3 full-text table of tag names with how many items carry each tag, plus a wrapper
 * that runs query, insert, delete and update against it; queries expose the table's docid under
 * the _id name.
 */
package com.teltario.ephoto.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class ImageTags implements BaseColumns {
	public static final String TABLE_NAME = "tags";
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.teltario.ephoto.stamp.provider" + "/"
					+ TABLE_NAME);
	public static final String COLUMN_TAG_ID = _ID;
	public static final String COLUMN_TAG_NAME = "tag_name";
	public static final String COLUMN_TAGGED_COUNT = "tagged_count";
	/**
	 * Sort key that ignores case, so "apple" comes before "Banana".
	 */
	public static final String ORDER_BY_NAME = "UPPER("+ COLUMN_TAG_NAME+")";
	public static final String COLUMN_DOCID = "docid";
	public static final short INVALID = -1;
	public static final String[] PROJECTION_TAGS = new String[] {
		COLUMN_TAG_ID,
	    COLUMN_TAG_NAME,
	    COLUMN_TAGGED_COUNT
	};

	/**
	 * Cursor positions matching the order of PROJECTION_TAGS; a query made with that projection
	 * can read columns by these numbers.
	 */
	public static final int COLUMN_POS_ID = 0;
	public static final int COLUMN_POS_NAME = 1;
	public static final int COLUMN_POS_COUNT = 2;

	/**
	 * A virtual FTS3 table identifies rows by docid, which is why query maps _id onto it.
	 */
	public static final String TABLE_CREATE = "CREATE VIRTUAL TABLE " + TABLE_NAME + " USING FTS3("
			+ COLUMN_TAG_NAME + " TEXT UNIQUE,"
			+ COLUMN_TAGGED_COUNT + " INTEGER);";

    private final SQLiteDatabase mDb;

    public ImageTags(SQLiteDatabase database) {
        mDb = database;
    }

	public Cursor query(String[] projection
	            , String selection
	            , String[] selectionArgs
	            , String sortOrder) {
		// Requested _id is rewritten to "docid AS _id". With a projection map set,
		// SQLiteQueryBuilder throws IllegalArgumentException for columns not in the map, and a
		// null projection selects all three mapped columns.
		HashMap<String, String> projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_TAG_ID, COLUMN_DOCID + " AS "
				+ COLUMN_TAG_ID);
		projectionMap.put(COLUMN_TAG_NAME, COLUMN_TAG_NAME);
		projectionMap.put(COLUMN_TAGGED_COUNT, COLUMN_TAGGED_COUNT);
	    final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    qb.setTables(TABLE_NAME);
	    qb.setProjectionMap(projectionMap);
	    return qb.query(mDb,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
	}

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
