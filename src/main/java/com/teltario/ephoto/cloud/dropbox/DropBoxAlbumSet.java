/*
 * Lists the cloud albums as child media sets of one type (all, image or video), chosen by the
 * path's second segment. reload rebuilds the list from the albums content provider only when the
 * ChangeNotifier on the albums URI is dirty. It reuses album objects DataManager already holds and
 * updates their data. Each album's cache size is the sum of its photos' sizes, read with one extra
 * query per album. Static helpers total the cached and to-be-cached sizes, and requestSync starts
 * a full sync whose result arrives as a Handler message and goes to this set's listener.
 */
package com.teltario.ephoto.cloud.dropbox;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumData;
import com.teltario.ephoto.cloud.EntrySchema;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;

import java.util.ArrayList;

public class DropBoxAlbumSet extends MediaSet {

    private static final String TAG = "DropBoxAlbumSet";

    private static final EntrySchema SCHEMA = AlbumData.SCHEMA;

    private static final String ALBUM_ID_WHERE_CLAUSE =
            "album_id=?";

    private static final String ALBUM_CACHING_FULL_WHERE_CLAUSE =
            "cache_flag=2";

    private static final String[] SUM_SIZE_PROJECTION = new String[] {
        "sum(size)"
    };

    /**
     * The result is shared by all instances, so FUTURE_STUB returns the last one of any set. The
     * listener is each set's own.
     */
    private static int mSyncResult;
    private SyncListener mSyncListener;

    private static final String PHOTO_CACHED_FULL_WHERE_CLAUSE =
            "cache_status=3";

    private EPhotoApp mApplication;

    private final String mName;
    private ChangeNotifier mNotifier;

    private int mType;
    /**
     * Empty until a reload finds the notifier dirty; getSubMediaSet and getSubMediaSetCount read
     * only this list.
     */
    private ArrayList<DropBoxAlbum> mAlbums = new ArrayList<DropBoxAlbum>();

    /**
     * Bound to the looper of the thread that constructs the set; the sync result arrives as
     * msg.what and is stored before the listener is told.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mSyncResult = msg.what;
            // Notify all
            mSyncListener.onSyncDone(DropBoxAlbumSet.this, mSyncResult);
        }

    };

    public DropBoxAlbumSet(Path path, EPhotoApp context) {
        super(path, nextVersionNumber());
        mApplication = context;
        mNotifier = new ChangeNotifier(
                this, DropBoxConstantValue.ALBUMS_URI, context);
        // Throws IllegalArgumentException for a path with fewer than two segments or an unknown
        // type word.
        mType = getTypeFromPath(path);
        mName = context.getResources().getString(
                R.string.set_label_dropbox_albums);
    }

    private static int getTypeFromPath(Path path) {
        String[] segments = path.split();
        if (segments.length < 2) {
            throw new IllegalArgumentException(path.toString());
        }
        int type;
        // For example, a second segment of video yields MEDIA_TYPE_VIDEO; the first segment is not
        // checked.
        if ("all".equals(segments[1])) {
            type = MEDIA_TYPE_ALL;
        } else if ("image".equals(segments[1])) {
            type = MEDIA_TYPE_IMAGE;
        } else if ("video".equals(segments[1])) {
            type = MEDIA_TYPE_VIDEO;
        } else {
            throw new IllegalArgumentException(path.toString());
        }
        return type;
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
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

    private static String getTypeString(int type) {
        String typeStr = null;
        switch (type) {
            case MEDIA_TYPE_IMAGE:
                typeStr = "image";
                break;
            case MEDIA_TYPE_VIDEO:
                typeStr = "video";
                break;
            default:
                typeStr = "all";
                break;
        }
        return typeStr;
    }

    private ArrayList<DropBoxAlbum> loadSubMediaSets() {
        Utils.assertNotInRenderThread();
        // The type word goes to the provider as a query parameter rather than a selection, the
        // reverse of the mapping in getTypeFromPath.
        Uri uri = DropBoxConstantValue.ALBUMS_URI.buildUpon()
                .appendQueryParameter("type", getTypeString(mType))
                .build();
        ArrayList<AlbumData> buffer = new ArrayList<AlbumData>();
        ContentResolver resolver = mApplication.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, SCHEMA.getProjection(), null,
                    null, "date_edited DESC");
            if (cursor == null) {
                Log.w(TAG, "cannot open dropbox database");
                // A null cursor yields an empty list, which reload then installs in place of the
                // current one.
                return new ArrayList<DropBoxAlbum>();
            }
            while (cursor.moveToNext()) {
                AlbumData album = SCHEMA.cursorToObject(cursor, new AlbumData());
                // One sum(size) query per album row, so loading n albums costs n + 1 queries.
                album.cacheSize = getAlbumCacheSize(resolver, album.id);
                buffer.add(album);
            }

        } catch (Exception e) {
            Log.e(TAG, "loadSubMediaSets exception: " + e.toString());
            // On an exception the current list is returned, so a failed read leaves the set as it
            // was.
            return mAlbums;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Use index to avoid iterator allocation.
        ArrayList<DropBoxAlbum> subMediaSets =
                new ArrayList<DropBoxAlbum>();
        DataManager dataManager = mApplication.getDataManager();
        for (int i = 0, n = buffer.size(); i < n; ++i) {
            AlbumData data = buffer.get(i);
            Path childPath = mPath.getChild(data.id);
            // Reusing the registered object keeps each album's identity and cached count across
            // reloads; updateContent bumps its version only if the row changed.
            DropBoxAlbum album = (DropBoxAlbum) dataManager.peekMediaObject(
                    childPath);
            if (album == null) {
                album = new DropBoxAlbum(childPath, mApplication, data, mType);
            } else {
                album.updateContent(data);
            }
            subMediaSets.add(album);
        }
        // Reloading each child refreshes its version and count when its photos changed, before the
        // new list is installed.
        for (int i = 0, n = subMediaSets.size(); i < n; ++i) {
            subMediaSets.get(i).reload();
        }
        return subMediaSets;
    }

    public static AlbumData getAlbumData(ContentResolver resolver, long id) {
        Cursor cursor = resolver
                .query(DropBoxConstantValue.ALBUMS_URI, SCHEMA.getProjection(), "_id=?",
                        new String[] {
                            String.valueOf(id)
                        }, null);
        try {
            // Null when no album has this id.
            if (!cursor.moveToNext()) {
                return null;
            }
            AlbumData data = new AlbumData();
            SCHEMA.cursorToObject(cursor, data);
            data.cacheSize = getAlbumCacheSize(resolver, data.id);
            return data;
        } finally {
            cursor.close();
        }
    }

    public static long getTotalUsedCacheSize(ContentResolver resolver) {
        // Sums the sizes of photos with cache_status=3 across all albums.
        Cursor cursor = resolver.query(DropBoxConstantValue.PHOTOS_URI,
                SUM_SIZE_PROJECTION, PHOTO_CACHED_FULL_WHERE_CLAUSE, null,
                null);
        try {
            Utils.assertTrue(cursor.moveToNext());
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    public static long getTotalTargetCacheSize(ContentResolver resolver) {
        // Each album with cache_flag=2 contributes the size of all its photos, whatever their
        // cache status, so this can exceed getTotalUsedCacheSize.
        Cursor cursor = resolver.query(DropBoxConstantValue.ALBUMS_URI,
                new String[] {
                    "_id"
                }, ALBUM_CACHING_FULL_WHERE_CLAUSE, null, null);
        long sizeSum = 0;
        try {
            while (cursor.moveToNext()) {
                long albumId = cursor.getLong(0);
                sizeSum += getAlbumCacheSize(resolver, albumId);
            }
        } finally {
            cursor.close();
        }
        return sizeSum;
    }

    private static long getAlbumCacheSize(ContentResolver resolver,
            long albumId) {
        // Counts every photo in the album, cached or not.
        Cursor cursor = resolver.query(DropBoxConstantValue.PHOTOS_URI,
                SUM_SIZE_PROJECTION, ALBUM_ID_WHERE_CLAUSE, new String[] {
                    String.valueOf(albumId)
                }, null);
        try {
            Utils.assertTrue(cursor.moveToNext());
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    @Override
    public long reload() {
        // Rebuilds the album list only when the notifier is dirty; the new version lets callers
        // detect that rebuild.
        if (mNotifier.isDirty()) {
            mAlbums = loadSubMediaSets();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    // --------------------------
    // implement function for sync
    // --------------------------
    @Override
    public Future<Integer> requestSync(SyncListener listener) {
        Log.i(TAG, "requestSync");
        // Unlike the album's static listener, this one belongs to the instance.
        mSyncListener = listener;
        // Completion is posted to mHandler, whose handleMessage stores the result and calls the
        // listener.
        WebServiceStub.startSyncAll(3,
                mApplication.getAndroidContext(), mHandler);
        return FUTURE_STUB;
    }

    /**
     * isDone is always true and get returns the shared static result, so it reports the latest
     * sync of any set rather than waiting for this one.
     */
    private static final Future<Integer> FUTURE_STUB = new Future<Integer>() {

        @Override
        public void cancel() {
        }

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
        public void waitDone() {
        }
    };
}
