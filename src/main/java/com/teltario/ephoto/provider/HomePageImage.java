/*
 * Holds the table names, columns, CREATE statements and content URIs for four tables: recent_view,
 * most_view, pin_folder and pin_friend. The outer class adds generic query, insert, delete and
 * update wrappers that take the table name on each call. Each nested class pairs one table's
 * CREATE statement with its URI, reusing BaseColumns._ID and, for the two image tables, the shared
 * image columns. mDataBase is static, so each constructor call replaces the database used by every
 * instance.
 */
package com.teltario.ephoto.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class HomePageImage {
	private static final String TAG = "HomePageImage";
	// 1.columns define
	public static final String COLUMN_IMAGE_ID = "image_id";
	/**
	 * Stored as TEXT in recent_view and most_view.
	 */
	public static final String COLUMN_IMAGE_PATH = "image_path";
	/**
	 * Stored as INTEGER in both image tables, so rows sort numerically by date.
	 */
	public static final String COLUMN_IMAGE_DATE = "image_date";

	public static final String COLUMN_IMAGE_NAME = "image_name";

	// 2.1 table name
	public static final String RECENTVIEW_TABLE_NAME = "recent_view";
	public static final String MOSTVIEW_TABLE_NAME = "most_view";
	public static final String PIN_FOLDER_TABLE_NAME = "pin_folder";
	public static final String PIN_FRIEND_TABLE_NAME = "pin_friend";

	// 3.table reference
	private static SQLiteDatabase mDataBase;

	/**
	 * Assigns the static field, so the most recently constructed instance decides the database for
	 * all instances. No wrapper can run before the first construction.
	 */
	public HomePageImage(final SQLiteDatabase db) {
		mDataBase = db;
	}

	/**
	 * table must be one of the table name constants above; groupBy and having are always null.
	 */
	public Cursor query(final String table, final String[] projection,
			final String selection, final String[] selectionArgs,
			final String sortOrder) {
		return mDataBase.query(table, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	public long insert(final String table, final ContentValues values) {
		// recent_view, most_view and pin_friend declare image_id or friend_id UNIQUE. Inserting a
		// repeated id in those tables fails and returns -1.
		return mDataBase.insert(table, null, values);
	}

	public int delete(final String table, final String selection,
			final String[] selectionArgs) {
		// A null selection clears the whole table named by table.
		return mDataBase.delete(table, selection, selectionArgs);
	}

	public int update(final String table, final ContentValues values,
			final String selection, final String[] selectionArgs) {
		// Returns the number of rows changed in the chosen table.
		return mDataBase.update(table, values, selection, selectionArgs);
	}

	// ///////////////////recent view////////////////////////
	public static final class RecentViewImage implements BaseColumns {
		// 2.table uri
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.teltario.ephoto.stamp.provider" + "/" + RECENTVIEW_TABLE_NAME);

		// 3.table create
		public static final String TABLE_CREATE = "CREATE TABLE "
				+ RECENTVIEW_TABLE_NAME + "(" + _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_IMAGE_ID
				+ " INTEGER UNIQUE," + COLUMN_IMAGE_PATH + " TEXT,"
				+ COLUMN_IMAGE_NAME + " TEXT," + COLUMN_IMAGE_DATE
				+ " INTEGER);";
	}

	// ///////////////////most view////////////////////////
	public static final class MostViewImage implements BaseColumns {
		// 1.columns define
		public static final String COLUMN_IMAGE_RANK = "image_rank";

		/**
		 * Stored as an INTEGER column in most_view.
		 */
		public static final String COLUMN_MEIDA_TYPE = "media_type";

		/**
		 * The column is created under the name "is_image", so SQL text must use that name.
		 */
		public static final String COLUMN_IS_WEB = "is_image";

		// 2.2 table create
		public static final String TABLE_CREATE = "CREATE TABLE "
				+ MOSTVIEW_TABLE_NAME + "(" + _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_IMAGE_ID
				+ " INTEGER UNIQUE," + COLUMN_IMAGE_PATH + " TEXT,"
				+ COLUMN_IMAGE_NAME + " TEXT," + COLUMN_IMAGE_DATE
				+ " INTEGER," + COLUMN_IMAGE_RANK + " INTEGER,"
				+ COLUMN_MEIDA_TYPE + " INTEGER," + COLUMN_IS_WEB
				+ " INTEGER);";
		// 3.table uri
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.teltario.ephoto.stamp.provider" + "/" + MOSTVIEW_TABLE_NAME);
	}

	// ///////////////////pin_folder////////////////////////
	public static final class PinFolder implements BaseColumns {
		// 1.columns define

		public static final String COLUMN_FOLDER_NAME = "folder_name";
		/**
		 * Stored as TEXT, next to folder_name and the cover path.
		 */
		public static final String COLUMN_FOLDER_PATH = "folder_path";

		public static final String COLUMN_FOLDER_ID = "folder_id";
		public static final String COLUMN_FOLDER_PIN_DATE = "folder_pin_date";
		/**
		 * Stored as TEXT.
		 */
		public static final String COLUMN_FOLDER_COVER_PATH = "folder_cover_path";

		// 2.2 table create
		public static final String TABLE_CREATE = "CREATE TABLE "
				+ PIN_FOLDER_TABLE_NAME
				+ "("
				+ _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_FOLDER_NAME
				+ " TEXT,"
				+ COLUMN_FOLDER_PATH
				+ " TEXT,"
				+ COLUMN_FOLDER_COVER_PATH + " TEXT" + ");";
		// 3.table uri
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.teltario.ephoto.stamp.provider" + "/" + PIN_FOLDER_TABLE_NAME);
	}

	/**
	 * Keeps one row per friend_id, which the UNIQUE constraint in TABLE_CREATE enforces.
	 */
	public static final class PinFriend implements BaseColumns {
		// 1.columns define
		public static final String COLUMN_FRIEND_ID = "friend_id";
		/**
		 * Stored as TEXT next to the unique friend_id.
		 */
		public static final String COLUMN_FRIEND_NAME = "friend_name";

		// 2.2 table create
		public static final String TABLE_CREATE = "CREATE TABLE "
				+ PIN_FRIEND_TABLE_NAME + "(" + _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_FRIEND_ID
				+ " INTEGER UNIQUE," + COLUMN_FRIEND_NAME + " TEXT" + ");";
		// 3.table uri
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.teltario.ephoto.stamp.provider" + "/" + PIN_FRIEND_TABLE_NAME);
	}
}
