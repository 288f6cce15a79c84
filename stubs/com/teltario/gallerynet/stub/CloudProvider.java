/*
 * Stands in for the companion app's per-cloud content providers: each subclass serves one cloud's
 * synced "albums" and "photos" rows from CompanionDb (read-only), honouring the "limit" query
 * parameter the gallery appends.
 */
package com.teltario.gallerynet.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public abstract class CloudProvider extends ContentProvider {
    protected abstract int getWebId();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (!"albums".equals(table) && !"photos".equals(table)) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        String where = "web = ?";
        if (selection != null && selection.length() > 0) {
            where = where + " AND (" + selection + ")";
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(getWebId());
        for (int i = 0; i < n; i++) {
            args[i + 1] = selectionArgs[i];
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        Cursor c = qb.query(CompanionDb.get(getContext()).getReadableDatabase(), projection, where,
                args, null, null, sortOrder, uri.getQueryParameter("limit"));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    /** com.teltario.ephoto.asus.contentprovider */
    public static class Asus extends CloudProvider {
        protected int getWebId() { return 0; }
    }

    /** com.teltario.ephoto.facebook.contentprovider */
    public static class Facebook extends CloudProvider {
        protected int getWebId() { return 1; }
    }

    /** com.teltario.ephoto.cloud.picasa.contentprovider */
    public static class Picasa extends CloudProvider {
        protected int getWebId() { return 2; }
    }

    /** com.teltario.ephoto.dropbox.contentprovider */
    public static class DropBox extends CloudProvider {
        protected int getWebId() { return 3; }
    }

    /** com.teltario.ephoto.skydrive.contentprovider */
    public static class SkyDrive extends CloudProvider {
        protected int getWebId() { return 4; }
    }
}
