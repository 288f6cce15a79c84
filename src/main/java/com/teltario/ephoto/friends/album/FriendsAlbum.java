/*
 * Presents one album held by an external content provider as a MediaSet of photos. The paging
 * methods query the provider's photo table by the album's friends_aid and turn each row into a
 * FriendsPhotoEntry, which costs a second query on the user table for the owner's name. Each entry
 * reuses or refreshes the FriendsImage that the DataManager already holds under the same path.
 * Item counts stay cached until reload finds the ChangeNotifier dirty, which also bumps the data
 * version. requestSync registers a one-shot receiver, asks the external service to fetch the
 * album's photos and returns a future that is already done, so the outcome reaches the caller only
 * through the SyncListener when the finish broadcast arrives.
 */
package com.teltario.ephoto.friends.album;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.EntrySchema;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;

import java.util.ArrayList;

public class FriendsAlbum extends MediaSet {
    private static final String TAG = "FriendsAlbum";
    private static final String QUERY_PHOTO_URI = "content://com.teltario.AMAX.SNS/photo";
    private static final EntrySchema SCHEMA = FriendsPhotoEntry.SCHEMA;;
    private static final int sIdIndex = SCHEMA.getColumnIndex("_id");
    private static final String[] COUNT_PROJECTION = new String[] {"count(*)"};
    /**
     * setPhotoEntry reads these columns by position, from 0 for name to 8 for photo_id, so
     * reordering or inserting entries here shifts every field it fills; getPhotoEntry and
     * getCoverItems depend on the same order.
     */
    private static final String[] QUERY_PROJECTION = new String[] {"name", "thumbnail", "photo_url", "height",  "width", "object_id", "created_time", "photo_from", "photo_id", "album_index"};
    private static final String WHERE_CLAUSE = "album_id = ?";
    /**
     * Used by WhereEntry when a type narrows the album to one content type; the second argument is
     * a LIKE pattern such as image/%.
     */
    private static final String TYPE_WHERE_CLAUSE = "album_id = ? AND content_type LIKE ?";
    /**
     * Marks a count not yet queried; reload resets both caches to it when the notifier is dirty,
     * and a missing cursor or row leaves a count at -1 so the next call queries again.
     */
    private static final int INVALID_COUNT = -1;
    private int mCachedCount = INVALID_COUNT;
    private int mCachedTotalCount = INVALID_COUNT;
    private final ContentResolver mResolver;
    private EPhotoApp mApplication;
    private ChangeNotifier mNotifier;
    private int mType;
    private FriendsAlbumData mData;
    /**
     * Keeps requestSync from registering the receiver twice; onReceive clears it after
     * unregistering, so each sync round registers once.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Held per album. The next finish broadcast goes to the listener from this album's latest
     * requestSync.
     */
    private MediaSet.SyncListener mSyncListener;
    /**
     * Static, so it is shared by every album; FUTURE_STUB.get reports it.
     */
    private static int mSyncResult;
    
    /**
     * The filter carries only an action and no album id, so a finish broadcast reaches every album
     * that currently has its receiver registered; each one reports result 0 to its latest listener
     * and then unregisters itself.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSyncListener.onSyncDone(FriendsAlbum.this, 0);
            if(mReceiverRegistered){
                mApplication.getAndroidContext().unregisterReceiver(mReceiver);
                mReceiverRegistered = false;
            }
        }
    };
    
    /**
     * A fresh version number makes observers treat the album as new data; the ChangeNotifier
     * watches the photo URI so provider changes later mark the album dirty for reload.
     */
    public FriendsAlbum(Path path, EPhotoApp application, FriendsAlbumData entry, int type) {
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = application.getContentResolver();
        mData = entry;
        mType = type;
        mNotifier = new ChangeNotifier(this,Uri.parse(QUERY_PHOTO_URI), application);
    }
    
    /**
     * The id is passed as text and matched against the album table's aid column; no matching row
     * gives null, so callers must handle a missing album.
     */
    public static FriendsAlbum find(Path path, EPhotoApp application, long id, int type){
        ContentResolver resolver = application.getContentResolver();
        FriendsAlbumData entry = FriendsAlbumSet.getAlbumData(resolver, String.valueOf(id));
        return entry == null ? null : new FriendsAlbum(path, application, entry, type);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        // The provider queries below block, so this must run off the render thread.
        Utils.assertNotInRenderThread();
        ArrayList<MediaItem> item = new ArrayList<MediaItem>();
        
        // The provider gets this as its sort order, and the appended clause pages the rows by
        // offset and count; for example start 20 and count 10 give 'album_index ASC LIMIT 20, 10',
        // which is rows 21 to 30.
        String limit = "album_index ASC LIMIT " + start + ", " + count;
        Cursor cursor = null;
        try {
            // Photos are matched by the album's friends_aid in the aid column, not by the album's
            // own id field.
            cursor = mResolver.query(Uri.parse(QUERY_PHOTO_URI), QUERY_PROJECTION, "aid=?", new String[]{mData.friends_aid}, limit);
            DataManager dm = mApplication.getDataManager();
            while(cursor.moveToNext()){
                FriendsPhotoEntry photoEntry = setPhotoEntry(cursor, mResolver);
                // Child paths are keyed by the photo's object_id, so the same photo maps to the
                // same cached object across pages.
                Path childPath = FriendsImage.ITEM_PATH.getChild(String.valueOf(photoEntry.id));
                MediaItem p = loadOrUpdateItem(childPath, photoEntry, dm, mApplication);
                item.add(p);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMediaItem exception: " + e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        
        return item;
    }
    
    /**
     * Returns the text after the last slash, so 'a/b/c.jpg' gives 'c.jpg'; split drops trailing
     * empty strings, so 'a/b/' gives 'b', and a null URL gives null.
     */
    private static String parseTitle(String url) {
        if (url != null) {
            String[] parsed = url.split("/");
            return parsed[parsed.length - 1];
        }
        return null;
    }
    
    /**
     * The title is photo_id plus '.jpg', the photo_url column fills both the screennail and the
     * content URL, created_time fills all four dates, and the content type is fixed to image/jpeg.
     */
    private static FriendsPhotoEntry setPhotoEntry(Cursor cursor, ContentResolver resolver) {
        FriendsPhotoEntry entry = new FriendsPhotoEntry();
        entry.title = cursor.getString(8) +".jpg";
        entry.summary = cursor.getString(0);
        entry.thumbnailUrl = cursor.getString(1);
        entry.screennailUrl = cursor.getString(2);
        entry.contentUrl = cursor.getString(2);
        entry.height = cursor.getInt(3);
        entry.width = cursor.getInt(4);
        entry.contentType = "image/jpeg";
        entry.id = cursor.getLong(5);
        entry.datePublished = cursor.getLong(6);
        entry.dateUpdated = cursor.getLong(6);
        entry.dateEdited = cursor.getLong(6);
        entry.dateTaken = cursor.getLong(6);

        // Costs one extra provider query per row, on the user table, keyed by the photo_from
        // value.
        entry.syncAccount = getSyncAccount(cursor.getLong(7),resolver);
        return entry;
    }

    /**
     * Reads the name column of the first matching user row; no row, a null cursor or an exception,
     * which is logged, all give null.
     */
    private static String getSyncAccount(long id, ContentResolver resolver) {
        String account = null;
        Cursor cursor = null;
        String where = "user_id"+"=?";
        String columns [] = {"name"};
        try {
            cursor = resolver.query(Uri.parse("content://com.teltario.AMAX.SNS/user"), columns, where, new String[]{String.valueOf(id)}, null);
            if(cursor != null && cursor.moveToNext()){
                account = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getSyncAccount exception: " + e.toString());
        } finally {
            if (cursor != null) cursor.close();
            return account;
        }
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, int orderType) {
        // orderType 20 and any value not listed sort by album_index ascending; 21 puts the newest
        // created_time first and 22 the oldest.
        String order = "album_index ASC";
        if (orderType == 20)
            order = "album_index ASC";
        else if (orderType == 21)
            order = "created_time DESC";
        else if (orderType == 22)
            order = "created_time ASC";
        Utils.assertNotInRenderThread();
        ArrayList<MediaItem> item = new ArrayList<MediaItem>();
        
        // For example, orderType 21 with start 0 and count 50 gives 'created_time DESC LIMIT 0,
        // 50'.
        String limit = order + " LIMIT " + start + ", " + count;
        Cursor cursor = null;
        try {
            cursor = mResolver.query(Uri.parse(QUERY_PHOTO_URI), QUERY_PROJECTION, "aid=?", new String[]{mData.friends_aid}, limit);
            DataManager dm = mApplication.getDataManager();
            while(cursor.moveToNext()){
                FriendsPhotoEntry photoEntry = setPhotoEntry(cursor, mResolver);
                Path childPath = FriendsImage.ITEM_PATH.getChild(String.valueOf(photoEntry.id));
                MediaItem p = loadOrUpdateItem(childPath, photoEntry, dm, mApplication);
                item.add(p);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMediaItem exception: " + e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        
        return item;
    }
    /**
     * Reusing the object that the DataManager holds for the path keeps one MediaItem instance per
     * photo; an existing one gets the new entry through updateContent, and otherwise a
     * FriendsImage is created. The cast expects any object at that path to be a FriendsImage.
     */
    private static MediaItem loadOrUpdateItem(Path path, FriendsPhotoEntry photoEntry, DataManager dm, EPhotoApp application) {
        FriendsImage item = (FriendsImage) dm.peekMediaObject(path);
        if (item == null) {
            item = new FriendsImage(path, application, photoEntry);
        } else {
            item.updateContent(photoEntry);
        }
        return item;
    }
    /**
     * Looks up one photo by object_id, the same value used as the item path's child name; no match
     * or a null cursor gives null, and unlike the paging methods, exceptions from the query reach
     * the caller.
     */
    public static FriendsPhotoEntry getPhotoEntry(ContentResolver resolver, long itemId){
        FriendsPhotoEntry entry = null;
        Cursor cursor = null;
        String where = "object_id"+"=?";
        cursor = resolver.query(Uri.parse(QUERY_PHOTO_URI), QUERY_PROJECTION, where, new String[]{String.valueOf(itemId)}, null);
        if(null != cursor){
            try {
                if(cursor.moveToNext()){
                    entry = setPhotoEntry(cursor, resolver);
                }
            } finally{
                Utils.closeSilently(cursor);
            }
        }
        return entry;
    }
    
    @Override
    public String getName() {
        return mData.title;
    }
    
    /**
     * Builds a selection and its arguments for an album id: type 2 adds a content_type LIKE
     * 'image/%' filter, type 4 adds 'video/%', and any other type, such as 6, filters by album_id
     * alone.
     */
    private static class WhereEntry {
        public String selection;
        public String[] args;

        public WhereEntry(long id, int type) {
            String idString = String.valueOf(id);
            switch (type) {
                case 2 : {
                    selection = TYPE_WHERE_CLAUSE;
                    args = new String[] { idString, "image/%" };
                    break;
                }
                case 4 : {
                    selection = TYPE_WHERE_CLAUSE;
                    args = new String[] { idString, "video/%" };
                    break;
                }
                default : {
                    selection = WHERE_CLAUSE;
                    args = new String[] { idString };
                    break;
                }
            }
        }
    }
    
    /**
     * Swaps in the new data and takes a new version only when it differs by equals, so an
     * unchanged refresh keeps the version; a null entry fails checkNotNull.
     */
    protected void updateContent(FriendsAlbumData entry) {
        if (!mData.equals(Utils.checkNotNull(entry))) {
            mData = entry;
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public int getMediaItemCount() {
        if (mCachedCount == INVALID_COUNT) {
            // Counts by fetching the full projection for the album's rows and taking the cursor's
            // row count.
            Cursor cursor = mResolver.query(Uri.parse(QUERY_PHOTO_URI), QUERY_PROJECTION, "aid=?", new String[]{mData.friends_aid}, null);
            if (cursor != null) {
                try {
                    mCachedCount = cursor.getCount();
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        }
        return mCachedCount;
    }
    
    @Override
    public int getTotalMediaItemCount() {
        if (mCachedTotalCount == INVALID_COUNT) {
            Cursor cursor = null;
            String columns [] = {"photo"};
            // Reads the photo column of the album row, the number the album table reports, which
            // need not match the photo rows that getMediaItemCount counts.
            cursor = mResolver.query(Uri.parse("content://com.teltario.AMAX.SNS/album"), columns, "aid=?", new String[]{mData.friends_aid}, null);
            if (cursor != null) {
                try {
                    if(cursor.moveToNext()){
                        mCachedTotalCount = cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        }
        return mCachedTotalCount;
    }

    @Override
    public int getSupportedOperations() {
        return 1284;
    }

    @Override
    public int getCacheFlag() {
        // Stored values 1 and 2 pass through; any other value reads as 0.
        if (mData.cacheFlag == 2)
            return 2;
        else if (mData.cacheFlag == 1)
            return 1;
        else
            return 0;
    }

    @Override
    public void cache(int cacheFlag) {
        // Only 0, 1 and 2 are forwarded; any other flag returns without calling the web service,
        // which receives the album's id field rather than friends_aid.
        int flag = -1;
        switch(cacheFlag) {
            case 1:
                flag = 1;
                break;
            case 2:
                flag = 2;
                break;
            case 0:
                flag = 0;
                break;
            default:
                return;
        }
        
        WebServiceStub.setAlbumCachingFlag(1,
                mApplication.getAndroidContext(), mData.id, flag);
    }

    @Override
    public int getCacheStatus() {
        // Values 1 to 3 pass through; any other value reads as 0.
        if (mData.cacheStatus == 1)
            return 1;
        else if (mData.cacheStatus == 2)
            return 2;
        else if (mData.cacheStatus == 3)
            return 3;
        else
            return 0;
    }

    @Override
    public long getCacheSize() {
        // FriendsAlbumSet.setAlbumData sets this to 0 when it builds the data.
        return mData.cacheSize;
    }

    @Override
    public long reload() {
        // Only when the notifier reports the photo URI dirty does the album take a new version and
        // drop both cached counts, so the next count calls query again; otherwise the current
        // version comes back unchanged.
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            mCachedCount = INVALID_COUNT;
            mCachedTotalCount = INVALID_COUNT;
        }
        return mDataVersion;
    }
    
    /**
     * One shared future that is already finished: cancel and waitDone do nothing and get returns
     * the class-wide mSyncResult, so the sync result itself travels through the SyncListener.
     */
    private static final Future<Integer> FUTURE_STUB = new Future<Integer>(){
        @Override
        public void cancel() {}
        @Override
        public boolean isCancelled() {
            return false;
        }
        @Override
        public boolean isDone() {
            return true;
        }
        @Override
        public Integer get() {
            return mSyncResult;
        }
        @Override
        public void waitDone() {}
    };
    
    @Override
    public Future<Integer> requestSync(MediaSet.SyncListener listener) {
        // Registering before the service is started lets the finish broadcast be received.
        if(!mReceiverRegistered){
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.teltario.AMAX.SNS.action.GET_ALBUM_PHOTOS_FINISHED");
            mApplication.getAndroidContext().registerReceiver(mReceiver, filter);
            mReceiverRegistered = true;
        }
        updateAlbum(mData.friends_aid);
        // The receiver reads this field when the finish broadcast arrives, so a later requestSync
        // replaces the listener that will be told.
        mSyncListener = listener;
        return FUTURE_STUB;
    }
    private void updateAlbum(String aid){
                // An explicit service intent naming the external app's service class, carrying the
                // album's friends_aid and a service value of 0; nothing here waits for the result.
                Intent i = new Intent("com.teltario.AMAX.SNS.action.GET_ALBUM_PHOTOS");
                i.setClassName("com.teltario.AMAX.SNS", "com.teltario.AMAX.SNS.service.BuddyBuzzService");
                i.putExtra("com.teltario.AMAX.SNS.data.ALBUM_ID", aid);
                i.putExtra("com.teltario.AMAX.SNS.data.SERVICE", 0);
                mApplication.getAndroidContext().startService(i);
    }
    
    public MediaItem[] getCoverItems() {
        // Returns null when the album has no cover id, when no photo row matches it, or when the
        // lookup fails; otherwise a one-element array holding the cover photo's item, shared with
        // the DataManager like paged items.
        if(mData.cover_id == null || mData.cover_id.isEmpty())
            return null;
        else{
            ArrayList<MediaItem> result = new ArrayList<MediaItem>();
            Cursor cursor = null;
            try {
                // The cover is matched on photo_id, while the item path below uses object_id.
                cursor = mResolver.query(Uri.parse(QUERY_PHOTO_URI), QUERY_PROJECTION, "photo_id=?", new String[]{mData.cover_id}, null);
                DataManager dm = mApplication.getDataManager();
                MediaItem item;
                if(cursor.moveToNext()){
                    FriendsPhotoEntry entry = setPhotoEntry(cursor, mResolver);
                    Path path = FriendsImage.ITEM_PATH.getChild(String.valueOf(entry.id));
                    item = loadOrUpdateItem(path, entry, dm, mApplication);
                }else{
                    return null;
                }
                
                if(item != null){
                    result.add(item);
                }
            } catch (Exception e) {
                Log.e(TAG, "getCoverItems exception: " + e.toString());
            } finally {
                if (cursor != null) cursor.close();
            }
            // result holds at most one item, so any other size means the lookup did not produce
            // one.
            if(result.size() ==1){
                return new MediaItem[] {result.get(0)};
            }else{
                return null;
            }
        }
    }
}
