/*
 * Keeps a single-table SQLite cache of file thumbnails keyed by path, shared through one
 * process-wide instance. insertBitmap() encodes a bitmap as PNG and replaces any row for that
 * path; getBitmap() decodes it back together with the stored last-modified time and rotation, for
 * the caller to compare with the file. Both methods are synchronized on the instance, and database
 * errors are logged and turn into a no-op or a null result.
 */
package com.teltario.ephoto.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltario.ephoto.app.AlbumPicker2;
import com.teltario.ephoto.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * The file dialogs' thumbnail cache (thumbnail.db): one small PNG per file path with the file's
 * last-modified time and rotation, so a thumbnail is reused only while the file is unchanged.
 */
public class ThumbnailDB extends SQLiteOpenHelper {
    private static final String TAG = "ThumbnailDB";
    private static final String DB_NAME = "thumbnail.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "thumbnails";
    private static final String COLUMN_PATH = "path";
    private static final String COLUMN_MODIFIED = "last_modified";
    private static final String COLUMN_ROTATION = "rotation";
    private static final String COLUMN_DATA = "data";

    /**
     * Created lazily by GetDB and kept for the life of the process; it is built from the
     * application context, so no activity is held.
     */
    private static ThumbnailDB sInstance;

    private ThumbnailDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized ThumbnailDB GetDB(Context context) {
        // The method is synchronized, so two first callers cannot create two helpers.
        if (sInstance == null) sInstance = new ThumbnailDB(context.getApplicationContext());
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The path is the primary key, which is what lets CONFLICT_REPLACE overwrite an older
        // thumbnail of the same file.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_PATH + " TEXT PRIMARY KEY, "
                + COLUMN_MODIFIED + " INTEGER, " + COLUMN_ROTATION + " INTEGER, "
                + COLUMN_DATA + " BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every cached thumbnail and starts again with an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Stores (or replaces) the thumbnail of the file. */
    public synchronized void insertBitmap(String path, Bitmap bitmap, long lastModified,
            int rotation) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so 100 only fills the parameter.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues values = new ContentValues();
        values.put(COLUMN_PATH, path);
        values.put(COLUMN_MODIFIED, lastModified);
        values.put(COLUMN_ROTATION, rotation);
        values.put(COLUMN_DATA, out.toByteArray());
        try {
            getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteException e) {
            Log.w(TAG, "cannot store thumbnail of " + path, e);
        }
    }

    /** The stored thumbnail of the file with its last-modified time, or null. */
    public synchronized AlbumPicker2.Icon getBitmap(String path) {
        Cursor cursor;
        try {
            cursor = getReadableDatabase().query(TABLE,
                    new String[] {COLUMN_MODIFIED, COLUMN_ROTATION, COLUMN_DATA},
                    COLUMN_PATH + "=?", new String[] {path}, null, null, null);
        } catch (SQLiteException e) {
            Log.w(TAG, "cannot read thumbnail of " + path, e);
            return null;
        }
        try {
            if (!cursor.moveToFirst()) return null;
            // Column indexes follow the projection order: 0 is the modified time, 1 the rotation
            // and 2 the data.
            byte[] data = cursor.getBlob(2);
            Bitmap bitmap = data == null ? null
                    : BitmapFactory.decodeByteArray(data, 0, data.length);
            // A missing blob, or one BitmapFactory cannot decode, is treated as no thumbnail.
            if (bitmap == null) return null;
            AlbumPicker2.Icon icon = new AlbumPicker2.Icon();
            icon.b = bitmap;
            icon.last_modified = cursor.getLong(0);
            icon.rot = cursor.getInt(1);
            return icon;
        } finally {
            // Closing in finally releases the cursor on every return path, including the early
            // null ones.
            cursor.close();
        }
    }
}
