/*
 * Exposes the SkyDrive albums stored in the app's content provider as a media set of child albums,
 * filtered by the media type taken from the second path segment. reload() asks the ChangeNotifier
 * registered on the albums URI whether anything changed, and only then rebuilds the album list
 * through loadSubMediaSets() and advances the data version. Each rebuild reads the album rows
 * newest-published first and adds to each a cache size summed from the photos table. It reuses
 * album objects the DataManager already holds, so their identity survives across rebuilds.
 * requestSync() starts a sync through the web service stub, and the result reaches the listener
 * later as a Handler message, while the returned future answers at once with the last stored
 * result.
 */
package com.teltario.ephoto.cloud.skydrive;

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

public class SkyDriveAlbumSet extends MediaSet {
    private static final String TAG = "SkyDriveAlbumSet";
    private static final String ALBUM_ID_WHERE_CLAUSE = "album_id=?";
    /**
     * Selects photo rows whose cache_status is 3, the same status SkyDriveImage checks before
     * reading an item's cached file.
     */
    private static final String PHOTO_CACHED_FULL_WHERE_CLAUSE = "cache_status=3";
    private static final String ALBUM_CACHING_FULL_WHERE_CLAUSE = "cache_flag=2";

    private static final EntrySchema SCHEMA = AlbumData.SCHEMA;
    /**
     * An aggregate projection: each query using it returns a single row holding the sum of the
     * size column over the matched rows.
     */
    private static final String[] SUM_SIZE_PROJECTION = {"sum(size)"};
    private SyncListener mSyncListener;

    // Current type: all (6), image (2) or video (4).
    private int mType;

    private ArrayList<SkyDriveAlbum> mAlbums = new ArrayList<SkyDriveAlbum>();
    private EPhotoApp mApplication;
    private final String mName;
    /**
     * Static, so a result written by any instance's handler is what FUTURE_STUB.get() returns for
     * every instance.
     */
    private static int mSyncResult;

    private ChangeNotifier mNotifier;
    /**
     * Built without a Looper argument, so it binds to the thread that created the set and sync
     * results are delivered there. message.what carries the result code, which is stored before
     * the listener set by requestSync is told.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            mSyncResult = message.what;
            mSyncListener.onSyncDone(SkyDriveAlbumSet.this, mSyncResult);
        }
    };

    /**
     * Returned by requestSync in place of a tracking future: it always reports done and not
     * cancelled, cancel does nothing, and get() returns whatever mSyncResult holds at that moment,
     * which can be a result from an earlier sync.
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

    public SkyDriveAlbumSet(Path path, EPhotoApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
        // The notifier watches the albums URI, and reload() consults its dirty flag to decide
        // whether to rebuild.
        mNotifier = new ChangeNotifier(this, SkyDriveConstantValue.ALBUMS_URI, application);
        mType = getTypeFromPath(path);
        mName = application.getResources().getString(R.string.set_label_skydrive_albums);
    }

    /**
     * Maps the second path segment to a media type: all gives MEDIA_TYPE_ALL, video gives
     * MEDIA_TYPE_VIDEO and image keeps the default. Fewer than two segments, or any other word,
     * throws IllegalArgumentException.
     */
    private static int getTypeFromPath(Path path) {
        int type = MEDIA_TYPE_IMAGE;

        String segment[] = path.split();
        if (segment.length < 2) throw new IllegalArgumentException(path.toString());
        if ("all".equals(segment[1])) {
            type = MEDIA_TYPE_ALL;
        } else if ("video".equals(segment[1])) {
            type = MEDIA_TYPE_VIDEO;
        } else if (!"image".equals(segment[1])) {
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

    /**
     * Inverse of getTypeFromPath, used for the provider's type query parameter; any value other
     * than video or image maps to all.
     */
    private static String getTypeString(int type) {
        switch (type) {
            case MEDIA_TYPE_VIDEO:
                return "video";
            case MEDIA_TYPE_IMAGE:
                return "image";
            default:
                return "all";
        }
    }

    /**
     * Kept off the render thread because it runs one album query plus one sum query per album. A
     * null cursor gives an empty list. After an exception, the current albums are kept.
     */
    private ArrayList<SkyDriveAlbum> loadSubMediaSets() {
        Utils.assertNotInRenderThread();

        // The type filter travels as a query parameter on the albums URI rather than as a where
        // clause.
        Uri uri = SkyDriveConstantValue.ALBUMS_URI.buildUpon()
                .appendQueryParameter("type", getTypeString(mType)).build();
        ArrayList<AlbumData> buffer = new ArrayList<AlbumData>();

        ContentResolver resolver = mApplication.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, SCHEMA.getProjection(), null, null,
                "date_published DESC");

            if (cursor == null) {
                Log.w(TAG, "cannot open skydrive database");
                return new ArrayList<SkyDriveAlbum>();
            }
            while (cursor.moveToNext()) {
                AlbumData entry = SCHEMA.cursorToObject(cursor, new AlbumData());
                // Runs one extra sum query per album while the album cursor is still open.
                entry.cacheSize = getAlbumCacheSize(resolver, entry.id);
                buffer.add(entry);
            }
        } catch (Exception e) {
            Log.e(TAG, "loadSubMediaSets exception: " + e.toString());
            // Handing back the current list means reload() reassigns the same albums, so the set
            // keeps its content, although reload() still advances the version.
            return mAlbums;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ArrayList<SkyDriveAlbum> albums = new ArrayList<SkyDriveAlbum>();
        DataManager dataManager = mApplication.getDataManager();
        for (int i = 0, n = buffer.size(); i < n; i++) {
            AlbumData entry = buffer.get(i);
            Path childPath = mPath.getChild(entry.id);
            // Reusing the object the DataManager already holds keeps one SkyDriveAlbum per child
            // path, and updateContent refreshes its data from the new row.
            SkyDriveAlbum album = (SkyDriveAlbum) dataManager.peekMediaObject(childPath);
            if (album == null) {
                album = new SkyDriveAlbum(childPath, mApplication, entry, mType);
            } else {
                album.updateContent(entry);
            }
            albums.add(album);
        }

        // Children are reloaded only after the whole list is built, so every album has refreshed
        // its own contents before reload() publishes the new list.
        for (int i = 0, n = albums.size(); i < n; i++) {
            albums.get(i).reload();
        }

        return albums;
    }

    /**
     * Looks up one album row by _id and fills in its cache size. The loop returns on the first
     * row, so at most one row is read, and null means no row matched.
     */
    public static AlbumData getAlbumData(ContentResolver resolver, long id) {
        Cursor cursor = resolver.query(SkyDriveConstantValue.ALBUMS_URI,
                SCHEMA.getProjection(), "_id=?",
                new String[] { String.valueOf(id) }, null);
        try {
            while (cursor.moveToNext()) {
            AlbumData data = new AlbumData();
            SCHEMA.cursorToObject(cursor, data);
            data.cacheSize = getAlbumCacheSize(resolver, data.id);
            return data;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Sums the size of every photo row, in any album, whose cache_status matches
     * PHOTO_CACHED_FULL_WHERE_CLAUSE. The aggregate yields exactly one row, which the assertion
     * checks.
     */
    public static long getTotalUsedCacheSize(ContentResolver resolver) {
        Cursor cursor = resolver.query(SkyDriveConstantValue.PHOTOS_URI, SUM_SIZE_PROJECTION,
                PHOTO_CACHED_FULL_WHERE_CLAUSE, null, null);
        try {
            Utils.assertTrue(cursor.moveToNext());
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds up the cache sizes of each album whose cache_flag matches
     * ALBUM_CACHING_FULL_WHERE_CLAUSE, using one sum query per album. For example, two such albums
     * whose photos total 3 MB and 5 MB give 8 MB.
     */
    public static long getTotalTargetCacheSize(ContentResolver resolver) {
        long total = 0;
        Cursor cursor = resolver.query(SkyDriveConstantValue.ALBUMS_URI,
                new String[]{"_id"}, ALBUM_CACHING_FULL_WHERE_CLAUSE, null, null);
        try {
            while (cursor.moveToNext()) {
                long albumId = cursor.getLong(0);
                long cacheSize = getAlbumCacheSize(resolver, albumId);
                total += cacheSize;
            }
        } finally {
            cursor.close();
        }

        return total;
    }

    /**
     * Sums the size column over every photo row in the album, whatever its cache status, so the
     * result is the album's full size rather than what is already stored locally.
     */
    private static long getAlbumCacheSize(ContentResolver resolver, long id) {
        Cursor cursor = resolver.query(SkyDriveConstantValue.PHOTOS_URI, SUM_SIZE_PROJECTION,
                ALBUM_ID_WHERE_CLAUSE, new String[] { String.valueOf(id) }, null);
        try {
            Utils.assertTrue(cursor.moveToNext());
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    @Override
    public long reload() {
        // When nothing has changed, the same version is returned, so callers comparing versions
        // can skip work.
        if (mNotifier.isDirty()) {
            mAlbums = loadSubMediaSets();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public Future<Integer> requestSync(SyncListener listener) {
        Log.i(TAG, "requestSync");
        // The listener must be stored before the sync starts, because mHandler calls it when the
        // result arrives. The 4 passed here is the same value SkyDriveLogFunction passes to
        // WebServiceStub.
        mSyncListener = listener;
        WebServiceStub.startSyncAll(4, mApplication.getAndroidContext(),
                mHandler);
        return FUTURE_STUB;
    }
}
