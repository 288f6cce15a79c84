/*
 * Lists one user's albums from the external content provider as a MediaSet of FriendsAlbum
 * children. When the ChangeNotifier on the album URI is dirty, reload re-queries the albums whose
 * album_from matches the user id, keeps those with photos, reuses or updates the albums the
 * DataManager already holds, and reloads each one. requestSync registers a one-shot receiver, asks
 * the external service to fetch all of the user's albums and returns an already-done future. When
 * the finish broadcast arrives, the listener gets the number of album rows now stored for the
 * user.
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

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.EntrySchema;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;

import java.util.ArrayList;

public class FriendsAlbumSet extends MediaSet {
    private static final String TAG = "FacebookAlbumSet";
    private static final EntrySchema SCHEMA = FriendsAlbumData.SCHEMA;
    private static final String PHOTO_CACHED_FULL_WHERE_CLAUSE = "cache_status=3";
    private static final String ALBUM_ID_WHERE_CLAUSE = "album_id=?";
    private static final String[] SUM_SIZE_PROJECTION = new String[] {"sum(size)"};
    private static final String ALBUM_CACHING_FULL_WHERE_CLAUSE = "cache_flag=2";
    public static final String QUERY_ALBUM_URI = "content://com.teltario.AMAX.SNS/album";
    private int mType;
    /**
     * setAlbumData reads these columns by position, from 0 for aid to 7 for link, and getAlbumData
     * and FriendsAlbum.find share it, so the order is fixed.
     */
    public static final String[] QUERY_PROJECTION = new String[] {"aid", "name", "photo", "cover_id", "created_time", "updated_time", "description", "link"};
    /**
     * Replaced wholesale by reload; until a reload has loaded albums it is empty, so there are no
     * children to count or fetch.
     */
    private ArrayList<FriendsAlbum> mAlbums = new ArrayList<FriendsAlbum>();
    /**
     * Stays 0 unless the three-argument constructor sets it; it filters albums by album_from and
     * is sent to the service.
     */
    private long mUserId;
    private boolean mReceiverRegistered = false;
    private final String mName;
    private ChangeNotifier mNotifier;
    private EPhotoApp mApplication;
    
    /**
     * On the all-albums finished broadcast it passes the user's album row count as the sync
     * result, then unregisters so that the next requestSync registers again.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = checkAlbumNum(mApplication.getContentResolver(), mUserId);
            mSyncListener.onSyncDone(FriendsAlbumSet.this, result);
            if(mReceiverRegistered){
                mApplication.getAndroidContext().unregisterReceiver(mReceiver);
                mReceiverRegistered = false;
            }
        }
    };
    
    public FriendsAlbumSet(Path path, EPhotoApp context) {
        super(path, nextVersionNumber());
        mApplication = context;
        
        mNotifier = new ChangeNotifier(this, Uri.parse(QUERY_ALBUM_URI), context);
        // Throws for a path whose second segment is not a known type, so construction fails for
        // such paths.
        mType = getTypeFromPath(path);
        mName = context.getResources().getString(R.string.set_label_facebook_albums);
    }

    public FriendsAlbumSet(Path path, EPhotoApp context, long userId){
        this(path, context);
        mUserId = userId;
    }
    
    /**
     * Reads the second path segment: 'all' gives 6, 'image' 2 and 'video' 4; fewer than two
     * segments or any other word throws IllegalArgumentException carrying the path.
     */
    private static int getTypeFromPath(Path path) {
        String name[] = path.split();
        if (name.length < 2) {
            throw new IllegalArgumentException(path.toString());
        }
        if ("all".equals(name[1]))
            return 6;
        else if ("image".equals(name[1]))
            return 2;
        else if ("video".equals(name[1]))
            return 4;
        else
            throw new IllegalArgumentException(path.toString());
    }
    
    @Override
    public MediaSet getSubMediaSet(int index) {
        // An index outside the last loaded list throws IndexOutOfBoundsException.
        return mAlbums.get(index);
    }
    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * Reverse of getTypeFromPath for 2 and 4; 6 and any other value give 'all'.
     */
    private static String getTypeString(int type) {
        switch (type) {
            case 2 :
                return "image";
            case 4 :
                return "video";
            default :
                return "all";
        }
    }
    /**
     * aid becomes friends_aid, the photo column becomes numPhotos, cover_id is kept for
     * FriendsAlbum.getCoverItems, and cacheSize is set to 0.
     */
    private static FriendsAlbumData setAlbumData(Cursor cursor){
        FriendsAlbumData albumData = new FriendsAlbumData();
        albumData.friends_aid = cursor.getString(0);
        albumData.title = cursor.getString(1);
        albumData.summary = cursor.getString(6);
        albumData.datePublished = cursor.getLong(4);
        albumData.dateUpdated = cursor.getLong(5);
        albumData.numPhotos = cursor.getInt(2);
        albumData.htmlPageUrl = cursor.getString(7);
        albumData.cacheSize = 0;
        albumData.cover_id = cursor.getString(3);
        return albumData;
    }
    
    private ArrayList<FriendsAlbum> loadSubMediaSets() {
        Utils.assertNotInRenderThread();
        ArrayList<FriendsAlbumData> buffer = new ArrayList<FriendsAlbumData>();
        ContentResolver resolver = mApplication.getContentResolver();
        
        // The user id is joined into the selection as a number, and albums come newest updated
        // first.
        String where = "album_from=" + mUserId;
        String order = "updated_time DESC";
        Cursor cursor = null;
        try {
            cursor = resolver.query(Uri.parse(QUERY_ALBUM_URI), QUERY_PROJECTION, where, null, order);
            // A null cursor returns an empty list, which reload then installs in place of the
            // previous albums.
            if (cursor == null) {
                Log.w(TAG, "cannot open facebook database");
                return new ArrayList<FriendsAlbum>();
            }
            while (cursor.moveToNext()) {
                FriendsAlbumData albumData = setAlbumData(cursor);
                // Albums with zero photos are dropped, so they never appear as children, although
                // checkAlbumNum still counts them.
                if (albumData.numPhotos > 0) {
                    buffer.add(albumData);
                }
            }
        } catch (Exception e) {
            // Albums read before an exception are still built below.
            Log.e(TAG, "loadSubMediaSets exception: " + e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        
        ArrayList<FriendsAlbum> album = new ArrayList<FriendsAlbum>();
        DataManager dm = mApplication.getDataManager();
        int n = buffer.size();
        for (int i = 0; i < n; ++i) {
            FriendsAlbumData entry = buffer.get(i);
            // Keying the child path by friends_aid maps the same album to the same DataManager
            // object across reloads, so it keeps its cached counts and version.
            Path childPath = mPath.getChild(entry.friends_aid);
            FriendsAlbum s = (FriendsAlbum) dm.peekMediaObject(childPath);
            if (s == null) {
                s = new FriendsAlbum(childPath, mApplication, entry, mType);
            } else {
                s.updateContent(entry);
            }
            album.add(s);
        }
        int m = album.size();
        // Each child reloads after its data is set, refreshing its own version and counts if its
        // notifier is dirty.
        for (int i = 0; i < m; ++i) {
            album.get(i).reload();
        }
        return album;
    }
    
    /**
     * Returns the first row whose aid equals id, or null when none matches; query exceptions reach
     * the caller.
     */
    public static FriendsAlbumData getAlbumData(ContentResolver resolver, String id){
        String where = "aid" + "=?";
        
        Cursor cursor = resolver.query(Uri.parse(QUERY_ALBUM_URI), QUERY_PROJECTION, where, new String[]{id}, null);
        try {
            if(cursor.moveToNext()){
                return setAlbumData(cursor);
            }
            return null;
        } finally{
            cursor.close();
        }
    }
    public static long getTotalUsedCacheSize(ContentResolver resolver) {
        return 0;
    }

    public static long getTotalTargetCacheSize(ContentResolver resolver) {
        return 0;
    }
    
    private static long getAlbumCacheSize(ContentResolver resolver, long albumId) {
        return 0;
    }
    @Override
    public long reload() {
        // Rebuilds the children and takes a new version only when the album URI is dirty;
        // otherwise the current version comes back and the children are left alone.
        if (mNotifier.isDirty()) {
            mAlbums = loadSubMediaSets();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }


    /**
     * Static, so every album set shares it: the latest requestSync on any instance decides which
     * listener the next finish broadcast reaches.
     */
    private static MediaSet.SyncListener mSyncListener;
    private static int mSyncResult;
    /**
     * Already finished; get returns the shared mSyncResult, while the album count reaches callers
     * through the listener.
     */
    private static final Future<Integer> FUTURE_STUB  = new Future<Integer>(){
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
        // Registering before the service starts lets the finish broadcast be received, and the
        // flag keeps a repeat call from registering twice.
        if(!mReceiverRegistered){
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.teltario.AMAX.SNS.action.GET_USER_ALL_ALBUMS_FINISHED");
            mApplication.getAndroidContext().registerReceiver(mReceiver, filter);
            mReceiverRegistered = true;
        }
        mSyncListener = listener;
        updateAlbums(mUserId);
        return FUTURE_STUB;
    }
    /**
     * The parameter shadows the field; the user id travels as text in the USERID extra of an
     * explicit intent to the external service.
     */
    private void updateAlbums(long mUserId){
        Intent i = new Intent("com.teltario.AMAX.SNS.action.GET_USER_ALL_ALBUMS");
        i.setClassName("com.teltario.AMAX.SNS", "com.teltario.AMAX.SNS.service.BuddyBuzzService");
        i.putExtra("USERID", String.valueOf(mUserId));
        mApplication.getAndroidContext().startService(i);
    }
    
    /**
     * Counts every album row for the user, including those with no photos; a count of 0 means the
     * fetch stored no albums for this user.
     */
    private int checkAlbumNum(ContentResolver resolver, long user_id){
        String where = "album_from=?";
        
        Cursor cursor = resolver.query(Uri.parse(QUERY_ALBUM_URI), QUERY_PROJECTION, where, new String[]{String.valueOf(user_id)}, null);
        try {
            return cursor.getCount();
        } finally{
            if(cursor != null)
                cursor.close();
        }
    }

}
