/*
 * Wraps a ContentResolver to keep three home-page tables through their content URIs: a most-viewed
 * list ranked by view count, pinned folders and pinned friends. Each method issues its own query,
 * insert, update or delete and closes any cursor it opened in a finally block, so no cursor
 * outlives a call. The add methods check a row cap and look for a duplicate before inserting, and
 * most successful writes call notifyChange so observers of the same URI reload. Pinned folders are
 * kept in step with MediaStore by checking whether the folder's bucket still holds an image or
 * video and deleting the pin when it holds none.
 */
package com.teltario.ephoto.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import com.teltario.ephoto.data.MostAlbum;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.main.PinFolderData;
import com.teltario.ephoto.main.PinFriendData;
import com.teltario.ephoto.provider.HomePageImage.MostViewImage;
import com.teltario.ephoto.provider.HomePageImage.PinFolder;
import com.teltario.ephoto.provider.HomePageImage.PinFriend;

import java.util.ArrayList;
import java.util.List;

public class HomePageImageHandler {
    private static final String TAG = "HomePageImageHandler";

    /**
     * MediaStore files table of the external volume, queried by bucket id and media type to see
     * whether a folder still holds media.
     */
    private static final Uri MediaStoreFileUri = MediaStore.Files.getContentUri("external");
    /**
     * Content URI of a separate photo provider; isRecentHaveData asks it for one row to decide
     * whether cloud photos exist.
     */
    private static final Uri BUDDYBUZZ_PHOTOS_URI = Uri.parse("content://com.teltario.AMAX.SNS/photo");
    /**
     * Suffix appended to the sort argument of the most-viewed query, reusing MostAlbum's value so
     * both apply the same cap.
     */
    private static final String MOST_RECENT_VIEW_QUERY_LIMIT = MostAlbum.SQL_QUERY_LIMIT;
    private static final String DSEC = " DESC";
    private static final String ASC = " ASC";
    /**
     * Caps on pinned rows: the add methods refuse a fifth row, and the list queries append " LIMIT
     * 4" to their sort string, so they take effect only if the provider places that string at the
     * end of its statement.
     */
    private static final int PIN_FOLDER_LIMIT = 4;
    private static final int PIN_FRIEND_LIMIT = 4;
    private static final String PIN_FOLDER_QUERY_LIMIT = " LIMIT " + String.valueOf(PIN_FOLDER_LIMIT);
    private static final String PIN_FRIEND_QUERY_LIMIT = " LIMIT " + String.valueOf(PIN_FRIEND_LIMIT);

    private ContentResolver mResolver;
    private final SQLiteDatabase mDatabase;
    private Context mContext;
    
    
    public HomePageImageHandler(ContentResolver resolver
            , SQLiteDatabase db
            , Context ctx) {
        mResolver = resolver;
        mDatabase = db;
        mContext = ctx;
    }

    /**
     * Returns most-viewed paths newest first by image_date, each stored string parsed back through
     * Path.fromString. A null or empty cursor yields an empty list, never null.
     */
    public List<Path> getMostViewPathList() {
        String projection[] = {"image_id", "image_path"};
        Cursor cursor = mResolver.query(MostViewImage.CONTENT_URI
                , projection
                , null
                , null
                , "image_date" + DSEC + MOST_RECENT_VIEW_QUERY_LIMIT);
        List<Path> MostPathList = new ArrayList<Path>();

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0
                        && cursor.moveToFirst()) {
                    int pathIndex = cursor.getColumnIndex("image_path");
                    do {
                        MostPathList.add(Path.fromString(cursor.getString(pathIndex)));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return MostPathList;
    }

    /**
     * Records one view of imagePath. If a row with that path exists, its image_rank is read and
     * written back plus one (rank 3 becomes 4); otherwise a new row starts at rank 1 with the
     * given metadata. A null cursor makes the call do nothing, and neither branch calls
     * notifyChange.
     */
    public void addMostViewRank(String imagePath,
            long imageId,
            String imageName,
            long imageDate,
            int mediaType, boolean isCloud) {
        String projection[] = {"image_rank"};
        String selection = "image_path" + " =?";
        Cursor cursor = mResolver.query(MostViewImage.CONTENT_URI
                , projection
                , selection
                , new String[] {imagePath}
                , null);

        ContentValues values = new ContentValues();

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0
                        && cursor.moveToFirst()) {
                    int rankIndex = cursor.getColumnIndex("image_rank");
                    int oldRank = cursor.getInt(rankIndex);
                    values.put("image_rank", oldRank + 1);
                    mResolver.update(MostViewImage.CONTENT_URI, values
                            , "image_path" + " =? "
                            , new String[] {imagePath});
                }else {
                    values.put("image_id", imageId);
                    values.put("image_date", imageDate);
                    values.put("image_name", imageName);
                    values.put("image_path", imagePath);
                    values.put("image_rank", 1);
                    values.put("media_type", mediaType);
                    values.put("is_image", isCloud ? 1 : 0);
                    mResolver.insert(MostViewImage.CONTENT_URI, values);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Deletes by exact path and notifies only when a row was removed, so observers are not woken
     * for a no-op.
     */
    public void deleteMostView(String path) {
        int rows = mResolver.delete(MostViewImage.CONTENT_URI
                , "image_path" + " =? "
                , new String[] {path});

        if (rows > 0) {
            mResolver.notifyChange(MostViewImage.CONTENT_URI, null);
        }
    }

    /**
     * The closing quote and parenthesis appended after the helper's text end the IN list, so
     * getImagePathSelection must leave its last quoted path open. No change notification is sent.
     */
    public void deleteMultiImagesFromUriByPath(Uri contentUri
            , List<Path> list) {
        String deleteWhereClause = "image_path" + " IN (";
        deleteWhereClause += StampUtils.getImagePathSelection(null, list);
        deleteWhereClause += "\")";

        mResolver.delete(contentUri, deleteWhereClause, null);
    }

    /**
     * Removes every most-viewed row without notifying observers.
     */
    public void clearAllMostView() {
        mResolver.delete(MostViewImage.CONTENT_URI, null, null);
    }
    
    /**
     * The pattern has % on both sides, so any path containing "friends" anywhere is removed;
     * observers are notified only if a row went.
     */
    public void clearMostFriendsItem() {
    	String selection =  " image_path LIKE '%friends%' ";
		int rows = mResolver.delete(MostViewImage.CONTENT_URI, selection, null);
		if (rows > 0) {
			mResolver.notifyChange(MostViewImage.CONTENT_URI, null);
		}    	
    }
    
    private boolean isImage(int mediaType) {
        return mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    }


    /**
     * Tells whether the most-viewed table holds at least one row for the chosen sources, asking
     * for one row through the limit query parameter. Local only filters on paths containing
     * "local"; cloud only matches any WEB_ALBUM_PATH pattern; both, or neither, leave the
     * selection null so every row counts.
     */
    public boolean isMostHaveData(boolean showLocal, boolean showCloud) {
        String selection = null;
        String[] selectionArg = null;
        Uri mostUri = MostViewImage.CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", "1")
                .build();
        if (showLocal) {
            selection = " image_path LIKE '%local%' ";
            selectionArg = null;
        }
        if (showCloud) {
            StringBuilder selectionBuilder = new StringBuilder();
            // The loop runs length-1 times and the final append adds the last placeholder without
            // a trailing OR, so three patterns give "image_path LIKE ? OR image_path LIKE ? OR
            // image_path LIKE ?", bound to the array itself.
            for (int i = 0; i < MostAlbum.WEB_ALBUM_PATH.length-1 ; i++) {
                selectionBuilder.append("image_path" + " LIKE ? OR ");
            }
            selectionBuilder.append("image_path" + " LIKE ?");
            selection = selectionBuilder.toString();
            selectionArg = MostAlbum.WEB_ALBUM_PATH;
        }
        // With both sources wanted, any row qualifies, so the filters built above are dropped.
        if (showLocal && showCloud) {
            selection = null;
            selectionArg = null;
        }
        Cursor cursor = mResolver.query(mostUri
                , MostAlbum.MOSTVIEW_PROJECTION
                , selection
                , selectionArg
                , null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Checks local MediaStore first and returns true as soon as one image or video is found; only
     * when it finds none, or showLocal is false, is the photo provider asked. With both flags
     * false the result is false.
     */
    public boolean isRecentHaveData(boolean showLocal, boolean showCloud) {
        if (showLocal) {
            String localProjection[] = { FileColumns._ID, FileColumns.MEDIA_TYPE};
            Uri localUri = MediaStoreFileUri.buildUpon()
                    .appendQueryParameter("limit", "1")
                    .build();
            // Restricting MEDIA_TYPE keeps audio, playlists and other entries of the Files table
            // from counting as recent media.
            String selection = FileColumns.MEDIA_TYPE + " = "
                    + FileColumns.MEDIA_TYPE_IMAGE
                    + " OR "
                    + FileColumns.MEDIA_TYPE + " = "
                    + FileColumns.MEDIA_TYPE_VIDEO;
            Cursor localCursor = mResolver.query(localUri
                    , localProjection
                    , selection
                    , null
                    , null);

            if (localCursor != null) {
                try {
                    if (localCursor.getCount() > 0) {
                        return true;
                    }
                } finally {
                    localCursor.close();
                }
            }
        }

        if (showCloud) {
            Uri cloudUri = BUDDYBUZZ_PHOTOS_URI.buildUpon()
                    .appendQueryParameter("limit", "1")
                    .build();
            String cloudProjection[] = { FileColumns._ID };
            Cursor photoCursor = mResolver.query(cloudUri
                    , cloudProjection
                    , null
                    , null
                    , null);
            if (photoCursor != null) {
                try {
                    if (photoCursor.getCount() > 0) {
                        return true;
                    }
                } finally {
                    photoCursor.close();
                }
            }
        }
        return false;
    }

    /// Pin Folder
    public int getPinFolderCount() {
        Cursor cursor = mResolver.query(PinFolder.CONTENT_URI
                , null
                , null
                , null
                , null);
        int count = 0;

        if (cursor != null) {
            try {
                count = cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Refuses when four folders are already pinned or this path is already pinned; otherwise
     * stores path, title and cover path. It returns true only when the insert yields a URI with a
     * positive id, and then notifies observers. A null lookup cursor returns false without
     * inserting.
     */
    public boolean addPinFolder(PinFolderData pinFolderData) {
        if (getPinFolderCount() >= PIN_FOLDER_LIMIT) {
            return false;
        }
        String selection = "folder_path" + " =? ";
        Cursor cursor = mResolver.query(PinFolder.CONTENT_URI, null
                , selection
                , new String[] {pinFolderData.getFolderPath().toString()}
                , null);
        ContentValues values = new ContentValues();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return false;
                }
                values.put("folder_path", pinFolderData.getFolderPath().toString());
                values.put("folder_name", pinFolderData.getFolderTitle());
                values.put("folder_cover_path", pinFolderData.getCoverPath().toString());
                Uri uri = mResolver.insert(PinFolder.CONTENT_URI, values);
                // parseId reads the trailing id of the returned URI; a null URI from a failed
                // insert maps to -1 and so to failure.
                long id = (uri != null) ? ContentUris.parseId(uri) : -1;
                if (id > 0) {
                    mResolver.notifyChange(PinFolder.CONTENT_URI, null);
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * On a successful delete it notifies observers and broadcasts the DELETE_PIN_FOLDER action so
     * other components can refresh; when no row matched it returns false and sends neither.
     */
    public boolean deletePinFolder(String folderPath) {
        String selection = "folder_path" + " =? ";
        int rows = mResolver.delete(PinFolder.CONTENT_URI
                , selection
                , new String[] {folderPath});
        if (rows > 0) {
            mResolver.notifyChange(PinFolder.CONTENT_URI, null);
            mContext.sendBroadcast(new Intent("ephoto.intent.action.DELETE_PIN_FOLDER"));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Removes the pin for folderPath when MediaStore lists no image or video in bucketId; a null
     * cursor is treated the same as an empty result and also removes the pin.
     */
    public void deletePinFolderIfNeed(long bucketId, String folderPath) {
        String pinFolderProjection[] = { FileColumns.BUCKET_ID, FileColumns.MEDIA_TYPE };
        String pinFolderSelection = FileColumns.BUCKET_ID + " = "
                + String.valueOf(bucketId)
                + " AND ( " + FileColumns.MEDIA_TYPE + " = "
                + FileColumns.MEDIA_TYPE_IMAGE
                + " OR "
                + FileColumns.MEDIA_TYPE + " = "
                + FileColumns.MEDIA_TYPE_VIDEO + " )";

        Cursor pinFolderCursor = mResolver.query(MediaStoreFileUri
            , pinFolderProjection
            , pinFolderSelection
            , null
            , null);
        if (pinFolderCursor != null) {
            try {
                if(pinFolderCursor.getCount() <= 0
                || !pinFolderCursor.moveToFirst()) {
                    deletePinFolder(folderPath);
                }
            } finally {
                pinFolderCursor.close();
            }
        }else {
            deletePinFolder(folderPath);
        }
        return;
    }

    /**
     * Returns up to four pins, highest _id first, each rebuilt from folder path, cover path and
     * title; column indexes are looked up once before the loop.
     */
    public List<PinFolderData> getPinFolderList() {
        String projection[] = { "folder_path" };
        Cursor cursor = mResolver.query(PinFolder.CONTENT_URI
                , null
                , null
                , null
                , "_id" + DSEC + PIN_FOLDER_QUERY_LIMIT);
        List<PinFolderData> pinFolderDataLists = new ArrayList<PinFolderData>();

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0
                        && cursor.moveToFirst()) {
                    int pathId = cursor.getColumnIndex("folder_path");
                    int coverPathId = cursor.getColumnIndex("folder_cover_path");
                    int titleId = cursor.getColumnIndex("folder_name");
                    do {
                        PinFolderData pinFolderData = new PinFolderData();
                        pinFolderData.setFolderPath(Path.fromString(cursor.getString(pathId)));
                        pinFolderData.setCoverPath(Path.fromString(cursor.getString(coverPathId)));
                        pinFolderData.setFolderTitle(cursor.getString(titleId));
                        pinFolderDataLists.add(pinFolderData);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return pinFolderDataLists;
    }

    /**
     * True when any pin row has exactly this folder path.
     */
    public boolean isFolderPin(String folderPath) {
        String selection = "folder_path"
                + " =?";
        Cursor cursor = mResolver.query(PinFolder.CONTENT_URI
                , null
                , selection
                , new String[] {folderPath}
                , null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Wipes all pinned folders without notifying observers or sending the broadcast.
     */
    public void clearAllPinFolder() {
        mResolver.delete(PinFolder.CONTENT_URI, null, null);
    }

    /// Pin Friend
    public int getPinFriendCount() {
        Cursor cursor = mResolver.query(PinFriend.CONTENT_URI
                , null
                , null
                , null
                , null);
        int count = 0;

        if (cursor != null) {
            try {
                count = cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Walks every pinned folder, takes its bucket id from the stored path and asks MediaStore for
     * any image or video in that bucket. Folders with none, or whose query returns null, are
     * collected, then removed through deletePinFolder, so each removal notifies and broadcasts.
     */
    public void pinFolderSyncWithProvider() {
        List<String> list = new ArrayList<String>();
        Cursor cursor = mResolver.query(PinFolder.CONTENT_URI,
                new String[] {"folder_path"},
                null, null, null);
        if (cursor != null) {
            try {
                if(cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int index_folderPath = cursor.getColumnIndex("folder_path");
                    do {
                        String folderPath = cursor.getString(index_folderPath);
                        String pinFolderProjection[] = { FileColumns.BUCKET_ID, FileColumns.MEDIA_TYPE };
                        // The bucket id is the fourth "/"-separated piece: "/a/b/42" splits into
                        // "", "a", "b", "42", giving 42. A path with fewer pieces throws
                        // ArrayIndexOutOfBoundsException.
                        String split[] = folderPath.split("/");
                        String pinFolderSelection = FileColumns.BUCKET_ID + " = "
                                + split[3]
                                + " AND ( " + FileColumns.MEDIA_TYPE + " = "
                                + FileColumns.MEDIA_TYPE_IMAGE
                                + " OR "
                                + FileColumns.MEDIA_TYPE + " = "
                                + FileColumns.MEDIA_TYPE_VIDEO + " )";

                        Cursor pinFolderCursor = mResolver.query(MediaStoreFileUri
                            , pinFolderProjection
                            , pinFolderSelection
                            , null
                            , null);

                        if (pinFolderCursor != null) {
                            try {
                                if(pinFolderCursor.getCount() <= 0
                                        || !pinFolderCursor.moveToFirst()) {
                                    list.add(folderPath);
                                }
                            } finally {
                                pinFolderCursor.close();
                            }
                        }else {
                            list.add(folderPath);
                        }

                    } while(cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        // Deletion runs after the outer cursor is closed, so the pin table is not changed while it
        // is being iterated.
        if (list.size() > 0) {
            for (String str : list) {
                deletePinFolder(str);
            }
        }
        return;
    }

    /**
     * Same flow as addPinFolder keyed by friend_id: refuses at four pins or on a duplicate id, and
     * succeeds only on a positive inserted id.
     */
    public boolean addPinFriend(PinFriendData pinFriendData) {
        if (getPinFriendCount() >= PIN_FRIEND_LIMIT) {
            return false;
        }
        String selection = "friend_id" + " =? ";
        Cursor cursor = mResolver.query(PinFriend.CONTENT_URI
                , null
                , selection
                , new String[] {String.valueOf(pinFriendData.getFriendId())}
                , null);
        ContentValues values = new ContentValues();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return false;
                }
                values.put("friend_id", pinFriendData.getFriendId());
                values.put("friend_name", pinFriendData.getFriendName());
                Uri uri = mResolver.insert(PinFriend.CONTENT_URI, values);
                long id = (uri != null) ? ContentUris.parseId(uri) : -1;
                if (id > 0) {
                    mResolver.notifyChange(PinFriend.CONTENT_URI, null);
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Deletes by id and notifies on success; unlike deletePinFolder no broadcast is sent.
     */
    public boolean deletePinFriend(long friendidLong) {
        String selection = "friend_id" + " =? ";
        int rows = mResolver.delete(PinFriend.CONTENT_URI
                , selection
                , new String[] {String.valueOf(friendidLong)});
        if (rows > 0) {
            mResolver.notifyChange(PinFriend.CONTENT_URI, null);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns false when the table was already empty, since no rows were deleted.
     */
    public boolean deleteAllPinFriend() {
        int rows = mResolver.delete(PinFriend.CONTENT_URI, null, null);
        if (rows > 0) {
            mResolver.notifyChange(PinFriend.CONTENT_URI, null);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The id is passed as a string argument; returns true when any pinned row matches it.
     */
    public boolean isFriendPin(long friendidLong) {
        String selection = "friend_id"
                + " =?";
        Cursor cursor = mResolver.query(PinFriend.CONTENT_URI
                , null
                , selection
                , new String[] {String.valueOf(friendidLong)}
                , null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns up to four pinned friends, highest _id first.
     */
    public List<PinFriendData> getPinFriendList() {
        Cursor cursor = mResolver.query(PinFriend.CONTENT_URI
                , null
                , null
                , null
                , "_id" + DSEC + PIN_FRIEND_QUERY_LIMIT);
        List<PinFriendData> pinFriendDataLists = new ArrayList<PinFriendData>();

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0
                        && cursor.moveToFirst()) {
                    int friendidIndex = cursor.getColumnIndex("friend_id");
                    int friendNameIndex = cursor.getColumnIndex("friend_name");
                    do {
                        PinFriendData pinFriendData = new PinFriendData();
                        pinFriendData.setFriendId(cursor.getLong(friendidIndex));
                        pinFriendData.setFriendName(cursor.getString(friendNameIndex));
                        pinFriendDataLists.add(pinFriendData);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return pinFriendDataLists;
    }

}
