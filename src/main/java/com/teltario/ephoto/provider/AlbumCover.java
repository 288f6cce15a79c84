/*
 * Defines the my_albums table, which links each album path to a cover id and a cover image id. It
 * also wraps an SQLiteDatabase with query, insert, delete and update calls that all act on that
 * table only. CONTENT_URI is the provider address AlbumCoverCache uses to reach these rows.
 */
package com.teltario.ephoto.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class AlbumCover implements BaseColumns {
	public static final String TABLE_NAME = "my_albums";
	public static final String COLUMN_COVER_ID = "cover_id";
	public static final String COLUMN_COVER_IMAGE_ID = "cover_image_id";
	public static final String COLUMN_ALBUM_PATH = "album_path";
	public static final String COLUMN_ALBUM_ID = "album_id";

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.teltario.ephoto.stamp.provider/" + TABLE_NAME);

	public static final String[] PROJECTION_ALBUM = { COLUMN_ALBUM_ID, COLUMN_ALBUM_PATH,
			COLUMN_COVER_ID, COLUMN_COVER_IMAGE_ID };
	
	/**
	 * Per-instance value; -1 marks an unset cover id or cover image id.
	 */
	public final short INVALID = -1;

	/**
	 * album_path is UNIQUE, so each album has at most one row; album_id is assigned on insert.
	 */
	public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+ "(" + COLUMN_ALBUM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_ALBUM_PATH + " TEXT UNIQUE," + COLUMN_COVER_ID
			+ " INTEGER," + COLUMN_COVER_IMAGE_ID + " INTEGER" + ");";

	private final SQLiteDatabase mDb;

	public AlbumCover(SQLiteDatabase db) {
		mDb = db;
	}

	public Cursor query(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return mDb.query(TABLE_NAME, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	public long insert(ContentValues contentValues) {
		return mDb.insert(TABLE_NAME, null, contentValues);
	}

	public int delete(String selection, String[] selectionArgs) {
		return mDb.delete(TABLE_NAME, selection, selectionArgs);
	}

	public int update(ContentValues values, String selection,
			String[] selectionArgs) {
		return mDb.update(TABLE_NAME, values, selection, selectionArgs);
	}
}
