/*
 * What the stand-in providers that keep their tables in an in-memory SQLite database share
 * (BuddyBuzzProvider, OsmStandIn.Provider): the database made by their CREATE TABLE statements,
 * a query on the table a URI names, and insert/update/delete on it, each notifying the URI's
 * observers.
 */
package com.teltario.hoststubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public abstract class MemoryTablesProvider extends ContentProvider {
    private final String[] mCreateStatements;
    private SQLiteOpenHelper mHelper;

    protected MemoryTablesProvider(String... createStatements) {
        mCreateStatements = createStatements;
    }

    /** The table uri names; IllegalArgumentException for a uri that names none. */
    protected abstract String table(Uri uri);

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : mCreateStatements) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The rows of uri's table (at most limit, when not null), watched for changes of uri. */
    protected Cursor queryTable(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String limit) {
        Cursor c = mHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder, limit);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }
}
