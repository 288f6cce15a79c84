// Stand-in for the account service's provider of available clouds (authority
// com.teltario.service.account.clouds), which can't be had here: "available" lists Dropbox and
// Google Drive as (name, account type) rows.
package com.teltario.service.account.clouds;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class CloudsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.teltario.service.account.clouds";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "name", "account_type" });
        if ("available".equals(uri.getLastPathSegment())) {
            cursor.addRow(new Object[] { "dropbox", "com.dropbox.android.account" });
            cursor.addRow(new Object[] { "googledrive", "com.google" });
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
