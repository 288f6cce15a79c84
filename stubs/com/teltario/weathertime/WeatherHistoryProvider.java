/*
 * Stand-in for the weather app's (com.teltario.weathertime, a separate app) weather-history provider,
 * authority com.teltario.weathertime.provider: the table "history" holds the weather recorded at times
 * (ms), with the columns WeatherQuery reads. Rows come in through insert; tests and the start runner
 * register it with Robolectric.
 */
package com.teltario.weathertime;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class WeatherHistoryProvider extends ContentProvider {
    public static final String AUTHORITY = "com.teltario.weathertime.provider";
    private static final String TABLE = "history";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER,"
                + " weather_code INTEGER, temperature INTEGER, temp_unit TEXT, weather_text TEXT,"
                + " city TEXT, admin_area TEXT, country TEXT, icon TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert(TABLE, null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
