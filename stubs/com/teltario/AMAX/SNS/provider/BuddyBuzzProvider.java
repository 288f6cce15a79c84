/*
 * Stands in for the provider of the social app com.teltario.AMAX.SNS (authority "com.teltario.AMAX.SNS"),
 * which cannot be had. It keeps the tables the gallery reads - user, album, photo and friend_group -
 * in an in-memory SQLite database, answers query/insert/update/delete on content://com.teltario.AMAX.SNS/<table>
 * (a "limit" query parameter caps the rows) and notifies observers of each change. Register it in
 * tests (Robolectric.buildContentProvider(BuddyBuzzProvider.class).create(AUTHORITY)) and fill it with
 * insert().
 */
package com.teltario.AMAX.SNS.provider;

import android.database.Cursor;
import android.net.Uri;

import com.teltario.hoststubs.MemoryTablesProvider;

public class BuddyBuzzProvider extends MemoryTablesProvider {
    public static final String AUTHORITY = "com.teltario.AMAX.SNS";
    public static final Uri USER_URI = Uri.parse("content://" + AUTHORITY + "/user");
    public static final Uri ALBUM_URI = Uri.parse("content://" + AUTHORITY + "/album");
    public static final Uri PHOTO_URI = Uri.parse("content://" + AUTHORITY + "/photo");

    private static final String[] TABLES = {"user", "album", "photo", "friend_group"};

    public BuddyBuzzProvider() {
        // my_relation: 1 a friend, 2 the signed-in user.
        super("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " user_id INTEGER, name TEXT, image TEXT, my_relation INTEGER)",
                "CREATE TABLE album (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " aid TEXT, album_from INTEGER, name TEXT, photo INTEGER, cover_id TEXT,"
                        + " created_time INTEGER, updated_time INTEGER, description TEXT, link TEXT)",
                "CREATE TABLE photo (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " object_id INTEGER, photo_id TEXT, aid TEXT, album_index INTEGER,"
                        + " name TEXT, thumbnail TEXT, photo_url TEXT, height INTEGER, width INTEGER,"
                        + " created_time INTEGER, photo_from INTEGER, content_type TEXT)",
                "CREATE TABLE friend_group (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " group_id INTEGER, name TEXT, members TEXT)");
    }

    @Override
    protected String table(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        for (String t : TABLES) {
            if (t.equals(table)) return t;
        }
        throw new IllegalArgumentException("Unknown uri " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return queryTable(uri, projection, selection, selectionArgs, sortOrder,
                uri.getQueryParameter("limit"));
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }
}
