/*
 * Thin wrapper that passes query, insert, delete and update calls straight to an SQLiteDatabase,
 * plus the content URI for the pin_friend table.
 */
package com.teltario.ephoto.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class PinImage {

	/**
	 * Static, so constructing another PinImage switches every instance to the new database.
	 */
	private static SQLiteDatabase mDataBase;

	public PinImage(SQLiteDatabase database) {
		mDataBase = database;
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
		return mDataBase.query(table, columns, selection, selectionArgs, null, null, sortOrder);
	}

	public long insert(String table, ContentValues values) {
		return mDataBase.insert(table, null, values);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return mDataBase.delete(table, whereClause, whereArgs);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDataBase.update(table, values, whereClause, whereArgs);
	}

	public static final class PinFriend implements BaseColumns {
		/**
		 * Content URI for the pin_friend table under this app's stamp provider authority.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://com.teltario.ephoto.stamp.provider/pin_friend");
	}
}
