// Stand-in for the cloud-storage app's provider (authority
// com.teltario.service.cloudstorage.dataprovider), which can't be had here: an in-memory folder
// table and file table holding one Dropbox folder (cloud_type 2) with two photos.
package com.teltario.service.cloudstorage.dataprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DataProvider extends ContentProvider {
    public static final String AUTHORITY = "com.teltario.service.cloudstorage.dataprovider";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE folder (_id INTEGER PRIMARY KEY, name TEXT, createtime INTEGER,"
                + " lastmodifytime INTEGER, cloud_type INTEGER)");
        mDb.execSQL("CREATE TABLE file (_id INTEGER PRIMARY KEY, folder_id INTEGER, name TEXT,"
                + " mimetype INTEGER, createtime INTEGER, lastmodifytime INTEGER, size INTEGER,"
                + " width INTEGER, height INTEGER, latitude REAL, longitude REAL,"
                + " thumbnail_path TEXT, file_path TEXT, url TEXT, account TEXT)");
        mDb.execSQL("INSERT INTO folder VALUES (1, 'Camera Uploads', 1400000000000, 1400000000000, 2)");
        mDb.execSQL("INSERT INTO file VALUES (1, 1, 'a.jpg', 1, 1400000000000, 1400000000000, 1000,"
                + " 640, 480, 0, 0, NULL, NULL, NULL, 'me@example.com')");
        mDb.execSQL("INSERT INTO file VALUES (2, 1, 'b.jpg', 1, 1400000100000, 1400000100000, 1000,"
                + " 640, 480, 0, 0, NULL, NULL, NULL, 'me@example.com')");
        return true;
    }

    /** content://<authority>/folder or /file; "limit" may be given as a query parameter. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = mDb.query(uri.getPathSegments().get(0), projection, selection,
                selectionArgs, null, null, sortOrder, uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(uri.getPathSegments().get(0), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
