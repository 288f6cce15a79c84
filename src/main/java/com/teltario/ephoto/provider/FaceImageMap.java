/*
 * Defines the face_image_map SQLite table and wraps plain query, insert, delete and update calls
 * on it. Each row is one detected face: the image it was found in, the contact it is tagged with,
 * its bounding box, its orientation and a feature blob. The static constants (column names, CREATE
 * statement, content URI, projections) are shared with callers that build queries. Every instance
 * method targets TABLE_NAME on the database passed to the constructor.
 */
package com.teltario.ephoto.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class FaceImageMap {
	// 1.columns define
	public static final String COLUMN_FACE_ID = "face_id";
	public static final String COLUMN_IMAGE_ID = "image_id";
	/**
	 * Holds the tagged contact; rows written by FaceImageMapHandler start at 0, and 0 is treated
	 * as untagged there.
	 */
	public static final String COLUMN_CONTACT_ID = "contact_id";
	public static final String COLUMN_TOP = "top";
	public static final String COLUMN_LEFT = "left";
	public static final String COLUMN_BOTTOM = "bottom";
	public static final String COLUMN_RIGHT = "right";
	public static final String COLUMN_ORIENT = "orient";
	public static final String COLUMN_FEATURE = "feature";
	/**
	 * "count" is not a column in TABLE_CREATE; it is used only as the alias in
	 * PROJECTION_FACE_COUNT.
	 */
	public static final String COLUMN_COUNT = "count";

	// 2.1 table name
	public static final String TABLE_NAME = "face_image_map";
	// 2.2 table create
	public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + "("
			+ COLUMN_FACE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_IMAGE_ID + " INTEGER,"
			+ COLUMN_CONTACT_ID + " INTEGER,"
			+ COLUMN_TOP + " INTEGER,"
			+ COLUMN_LEFT + " INTEGER,"
			+ COLUMN_BOTTOM + " INTEGER,"
			+ COLUMN_RIGHT + " INTEGER,"
			+ COLUMN_ORIENT + " INTEGER,"
			+ COLUMN_FEATURE + " BLOB" + ");";
	// 4.table uri
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ "com.teltario.ephoto.stamp.provider" + "/" + TABLE_NAME);
	// 5.SQLite database reference
	private final SQLiteDatabase mDb;

	// 6.projection define
	public static final String[] PROJECTION_FACE_MAP = new String[] {COLUMN_FACE_ID, COLUMN_IMAGE_ID,
												COLUMN_CONTACT_ID, COLUMN_TOP, COLUMN_LEFT,
												COLUMN_BOTTOM, COLUMN_RIGHT, COLUMN_ORIENT, COLUMN_FEATURE };
	
	/**
	 * count(*) is counted per image only when the query also groups by image_id. query() below
	 * passes no GROUP BY, so that grouping must come from the caller's query path.
	 */
	public static final String[] PROJECTION_FACE_COUNT = new String[] {COLUMN_IMAGE_ID, "count(*) AS "+COLUMN_COUNT};

	/**
	 * The database is supplied by the caller; this class never opens or closes it.
	 */
	public FaceImageMap(SQLiteDatabase mDb) {
		this.mDb = mDb;
	}

	// 7.sql query methods
	public Cursor query(final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {
		// groupBy and having are always null, so every query here returns plain rows.
		return mDb.query(TABLE_NAME, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	public long insert(final ContentValues values) {
		// With a null nullColumnHack, an empty ContentValues cannot be inserted; insert then
		// returns -1 instead of a row id.
		return mDb.insert(TABLE_NAME, null, values);
	}

	public int delete(final String selection, final String[] selectionArgs) {
		// A null selection removes every row; the return value is the number of rows deleted.
		return mDb.delete(TABLE_NAME, selection, selectionArgs);
	}

	public int update(final ContentValues values, final String selection,
			final String[] selectionArgs) {
		// Returns the number of rows changed; 0 means the selection matched nothing.
		return mDb.update(TABLE_NAME, values, selection, selectionArgs);
	}
}
