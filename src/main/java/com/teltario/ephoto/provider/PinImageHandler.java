/*
 * Manages a list of pinned friends kept behind a content provider, with rows keyed by friend type
 * and friend id and capped at a fixed count per type. Adding a friend first checks the per-type
 * count against the cap and then checks for a duplicate, and only then inserts. Add and delete
 * notify observers of the pin-friend URI only when they change a row. Listing applies one of three
 * sort orders plus a row limit. For type 0 it also removes pinned entries that can no longer be
 * found in the social network users table, so reading the list can delete rows.
 */
package com.teltario.ephoto.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.teltario.ephoto.main.PinFriendData;
import com.teltario.provider.SocialNetworkContract;

import java.util.ArrayList;
import java.util.List;

public class PinImageHandler {
    private static final Uri MediaStoreFileUri = MediaStore.Files.getContentUri("external");

    private static final Uri BUDDYBUZZ_PHOTOS_URI = Uri.parse("content://com.teltario.AMAX.SNS/photo");

    private static final String PIN_FRIEND_QUERY_LIMIT = " LIMIT " + com.teltario.ephoto.common.ConstantValue.PIN_FRIEND_LIMIT; 
    /**
     * Same cap as an int, compared against getPinFriendCount in addPinFriend before any insert.
     */
    private static final int PIN_FRIEND_LIMIT = com.teltario.ephoto.common.ConstantValue.PIN_FRIEND_LIMIT;

    private final SQLiteDatabase mDatabase;
    private ContentResolver mResolver;
    private Context mContext;

    public PinImageHandler(ContentResolver resolver, SQLiteDatabase sqLiteDatabase, Context context) {
        mResolver = resolver;
        mDatabase = sqLiteDatabase;
        mContext = context;
    }

    /**
     * Counts the rows for one type by querying them all and reading getCount. A null cursor or an
     * empty result both give 0. The type is concatenated into the selection rather than bound as
     * an argument.
     */
    public int getPinFriendCount(long friendType) {
        int count = 0;
        Cursor cursor = null;
        final String where = ("friend_type = " + friendType);
        try {
            cursor = mResolver.query(PinImage.PinFriend.CONTENT_URI, null, where, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                count = cursor.getCount();
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns false in four cases: the type already holds PIN_FRIEND_LIMIT or more rows, the same
     * friend id is already pinned under this type, the duplicate-check query returns null, or the
     * insert yields no positive id. Once the cap is reached, the method returns before the
     * duplicate query runs.
     */
    public boolean addPinFriend(long friendType, PinFriendData friend) {
        if (getPinFriendCount(friendType) >= PIN_FRIEND_LIMIT)
            return false;
        final String where = "friend_id =?  AND friend_type = " + friendType;
        final String[] whereArgs = {
            String.valueOf(friend.getFriendId())
        };
        Cursor cursor = mResolver.query(PinImage.PinFriend.CONTENT_URI, null,
                where, whereArgs, null);
        ContentValues values = new ContentValues();
        if (cursor != null) {
            try {
                if (cursor.getCount() <= 0) {

                    values.put("friend_type", friendType);
                    values.put("friend_id", friend.getFriendId());
                    values.put("friend_name", friend.getFriendName());

                    Uri uri = mResolver.insert(PinImage.PinFriend.CONTENT_URI, values);
                    // parseId reads the trailing id segment of the returned URI. A null URI maps
                    // to -1, so it falls into the failure branch.
                    long id = (uri != null) ? ContentUris.parseId(uri) : -1;
                    if (id > 0) {
                        mResolver.notifyChange(PinImage.PinFriend.CONTENT_URI, null);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } finally {
                // Runs on every return inside the non-null branch, so the duplicate-check cursor
                // is closed whether the insert happened or not.
                cursor.close();
            }
        } else {
            return false;
        }
    }

    /**
     * Deletes rows matching both id and type. It reports true and notifies observers only when at
     * least one row was removed, so deleting an unpinned friend returns false silently.
     */
    public boolean deletePinFriend(long friendType, long friendID) {
        final String where = "friend_id =?  AND friend_type = " + friendType;
        final String[] whereArgs = {
                String.valueOf(friendID)
        };
        int deleteRows = mResolver.delete(PinImage.PinFriend.CONTENT_URI, where, whereArgs);

        if (deleteRows > 0) {
            mResolver.notifyChange(PinImage.PinFriend.CONTENT_URI, null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the query returns a non-null cursor that holds at least one matching row. A
     * null cursor counts as not pinned.
     */
    public boolean isFriendPin(long friendType, long friendID) {
        final String where = "friend_id =? AND friend_type = " + friendType;
        Cursor cursor = mResolver.query(PinImage.PinFriend.CONTENT_URI, null, where,
                new String[] {
                    String.valueOf(friendID)
                }, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return true;
                } else {
                    return false;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * sortOrder 1 sorts by ascending _ID, 0 by descending _ID, and any other value by friend_name
     * ascending. For example, 2 gives "friend_name ASC LIMIT n", with n taken from the shared
     * constant.
     */
    public List<PinFriendData> getPinFriendList(int friendType, int sortOrder) {
        String where = "friend_type = " + friendType;
        String order = null;
        if (sortOrder == 1) {
            order = BaseColumns._ID + " ASC";
        } else if (sortOrder == 0) {
            order = BaseColumns._ID + " DESC";
        } else {
            order = "friend_name ASC";
        }
        // The row limit is passed by appending it to the sort-order argument, because query has no
        // separate limit parameter.
        Cursor cursor = mResolver.query(PinImage.PinFriend.CONTENT_URI, null, where, null, order
                + PIN_FRIEND_QUERY_LIMIT);
        List<PinFriendData> pinFriendList = new ArrayList<PinFriendData>();
        if (cursor != null) {
            try {
                // The count check and moveToFirst guard against an empty result. Column indexes
                // are looked up once, outside the loop.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int idPosition = cursor.getColumnIndex("friend_id");
                    int namePosition = cursor.getColumnIndex("friend_name");
                    do {
                        PinFriendData friend = new PinFriendData();
                        long id = cursor.getLong(idPosition);
                        String name = cursor.getString(namePosition);
                        
                        // friends of type 0 that are no longer in the SNS database get unpinned
                        if(friendType == 0 && !isInSNSFriendDB(id, friendType, name)){
                            // The stale row is deleted while the cursor is still being iterated,
                            // and a change notification fires for each deletion. The returned list
                            // can therefore hold fewer entries than the query produced.
                            deletePinFriend(friendType, id);
                        }else{
                            friend.setFriendId(id);
                            friend.setFriendName(name);
                            pinFriendList.add(friend);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return pinFriendList;
    }
    
     /**
      * Looks the friend up in the social network users detail table by user_id and a source
      * derived from the type. It returns true when at least one row matches. For friendType 0 the
      * bound source is "1"; for other types it is "-1".
      */
     private boolean isInSNSFriendDB(long friendId, int friendType, String friendName){
         final Uri reqUri = SocialNetworkContract.Users.DETAIL_CONTENT_URI;
         final String[] FRIENDS_PROJ = {
                 "user_name"
         };

         final String selection = "user_id=? AND source=?";
         final String[] selArgs = {
                 String.valueOf(friendId), String.valueOf(convertSource(friendType))
         };

         Cursor dbCur = null;
         boolean isFriendInSNS = false;
        
         try{
             dbCur = mResolver.query(reqUri, FRIENDS_PROJ, selection, selArgs, null);
             if(dbCur != null){
                 int count = dbCur.getCount();
                 if(count > 0)
                     isFriendInSNS = true;
             }
         }finally{
            if(dbCur != null)
                dbCur.close();
         }
         
         return isFriendInSNS;
     }
    
     /**
      * Maps friend type 0 to SNS source 1; any other type yields -1.
      */
     private int convertSource(int baseType){
        int source = -1;
        
        switch (baseType) {
            case 0:
                source = 1;
                break;
            
            default:
                break;
        }
        
        return source;
         
     }

}
