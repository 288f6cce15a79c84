// Stand-in for the social network server app's provider (authority com.teltario.socialnetwork,
// SocialNetworkContract), which can't be had here: an in-memory database with a logged-in Facebook
// user, one friend, and one album of two photos, the first with a comment of the friend's.
package com.teltario.server.snm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class SocialNetworkProvider extends ContentProvider {
    public static final String AUTHORITY = "com.teltario.socialnetwork";
    /** The logged-in Facebook user's network id. */
    public static final String ME_USER_ID = "fb-me";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY, user_id TEXT, user_name TEXT,"
                + " account TEXT, source INTEGER, relation TEXT, usd_data1 TEXT)");
        mDb.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album_id TEXT, album_name TEXT,"
                + " cover TEXT, media_count TEXT, description TEXT, location TEXT, created_time TEXT,"
                + " modified_time TEXT, al_data1 TEXT, source INTEGER, author_id TEXT, account TEXT)");
        mDb.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, media_id TEXT, raw_album_id INTEGER,"
                + " album_id TEXT, author_id TEXT, thumbnail_url TEXT, media_url TEXT,"
                + " created_time_stamp INTEGER, modified_time_stamp INTEGER, album_index TEXT,"
                + " width TEXT, height TEXT, media_name TEXT, media_mimetype TEXT,"
                + " thumbnail_data TEXT, user_name TEXT, ph_data1 TEXT)");
        mDb.execSQL("CREATE TABLE comments (_id INTEGER PRIMARY KEY, comment_id TEXT,"
                + " parent_object_id TEXT, message TEXT, timestamp INTEGER, author_id TEXT,"
                + " user_name TEXT, cm_data1 TEXT, cm_data2 TEXT)");
        mDb.execSQL("CREATE TABLE user_data (_id INTEGER PRIMARY KEY, usd_data1 TEXT)");
        mDb.execSQL("INSERT INTO users VALUES (1, '" + ME_USER_ID + "', 'Me', 'me@example.com', 1, 'ME', NULL)");
        mDb.execSQL("INSERT INTO users VALUES (2, 'fb-friend', 'Friend', 'me@example.com', 1, 'FRIEND', NULL)");
        mDb.execSQL("INSERT INTO albums VALUES (1, 'fb-album-1', 'Holiday', NULL, '2', '', '',"
                + " '1400000000000', '1400000000000', 'NORMAL', 1, '" + ME_USER_ID + "', 'me@example.com')");
        mDb.execSQL("INSERT INTO media VALUES (1, 'fb-photo-1', 1, 'fb-album-1', '" + ME_USER_ID
                + "', NULL, NULL, 1400000000000, 1400000000000, '0', '640', '480', 'beach.jpg',"
                + " 'image/jpeg', NULL, 'Me', 'false')");
        mDb.execSQL("INSERT INTO media VALUES (2, 'fb-photo-2', 1, 'fb-album-1', '" + ME_USER_ID
                + "', NULL, NULL, 1400000100000, 1400000100000, '1', '640', '480', 'sea.jpg',"
                + " 'image/jpeg', NULL, 'Me', 'false')");
        mDb.execSQL("INSERT INTO comments VALUES (1, 'fb-comment-1', 'fb-photo-1', 'Nice!',"
                + " 1400000200000, 'fb-friend', 'Friend', '0', 'false')");
        return true;
    }

    /** content://com.teltario.socialnetwork/<table>[/detail_info|/avator|...]. */
    private static String tableOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? null : segments.get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String limit = uri.getQueryParameter("limit");
        String offset = uri.getQueryParameter("offset");
        if (limit != null && offset != null) {
            limit = offset + "," + limit;
        }
        Cursor cursor = mDb.query(tableOf(uri), projection, selection, selectionArgs, null, null,
                sortOrder, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(tableOf(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = mDb.update(tableOf(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = mDb.delete(tableOf(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
