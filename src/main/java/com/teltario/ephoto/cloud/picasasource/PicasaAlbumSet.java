/*
 * Exposes the albums of the Picasa content provider as one media set, filtered to images, videos
 * or everything by the second segment of its path. reload asks the change notifier whether the
 * albums URI changed; only then does it query the provider, keep albums that have photos, attach
 * each one's summed photo size, and turn the rows into album objects. Existing album objects are
 * reused through the data manager so the same path keeps the same object. Static helpers run
 * aggregate size queries over the photos table. requestSync starts a web-service sync whose result
 * arrives later on a Handler, while callers get a future that is already done.
 */
package com.teltario.ephoto.cloud.picasasource;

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
import com.teltario.ephoto.cloud.picasa.PicasaConstantValue;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;

import java.util.ArrayList;

public class PicasaAlbumSet extends MediaSet {
    private static final String TAG = "PicasaAlbumSet";

    private static final EntrySchema SCHEMA = AlbumData.SCHEMA;

    /**
     * Selects albums whose cache_flag is 2; getTotalTargetCacheSize adds up their photo sizes.
     */
    private static final String ALBUM_CACHING_FULL_WHERE_CLAUSE = "cache_flag=2";
    private static final String PHOTO_CACHED_FULL_WHERE_CLAUSE = "cache_status=3";
    private static final String ALBUM_ID_WHERE_CLAUSE = "album_id=?";

    private final String mName;
    private final EPhotoApp mApplication;
    private final ChangeNotifier mNotifier;
    /**
     * Replaced as a whole on each reload that loads data; after a failed load the previous list is
     * kept.
     */
    private ArrayList<PicasaAlbum> mAlbums = new ArrayList<PicasaAlbum>();
    private int mType;

    public PicasaAlbumSet(Path path, EPhotoApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
        // Watches the albums URI; its dirty flag is the only thing that makes reload query the
        // provider again.
        mNotifier = new com.teltario.ephoto.data.ChangeNotifier(
                this, PicasaConstantValue.ALBUMS_URI, application);
        mType = getTypeFromPath(path);
        mName = application.getResources()
                .getString(R.string.set_label_picasa_albums);
    }

    // Media type ids: 2 = image, 4 = video, 6 = all.
    private static int getTypeFromPath(Path path) {
        // At least two segments are required, and only the second one picks the filter; any value
        // other than all, image or video throws.
        String[] segments = path.split();
        if (segments.length < 2) {
            throw new IllegalArgumentException(path.toString());
        }

        if ("all".equals(segments[1])) return MEDIA_TYPE_ALL;
        if ("image".equals(segments[1])) return MEDIA_TYPE_IMAGE;
        if ("video".equals(segments[1])) return MEDIA_TYPE_VIDEO;
        throw new IllegalArgumentException(path.toString());
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        // The index refers to the list built by the most recent reload, so it must be below
        // getSubMediaSetCount.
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
     * Reverse of getTypeFromPath; MEDIA_TYPE_ALL and any unknown value both give "all".
     */
    private static String getTypeString(int type) {
        switch (type) {
            case MEDIA_TYPE_IMAGE:
                return "image";
            case MEDIA_TYPE_VIDEO:
                return "video";
            default:
                return "all";
        }
    }

    private ArrayList<PicasaAlbum> loadSubMediaSets() {
        // Each kept album costs one extra provider query on top of the main one, so this must stay
        // off the render thread.
        Utils.assertNotInRenderThread();

        String type = getTypeString(mType);
        // The type filter travels as a query parameter, so the provider does the filtering.
        Uri uri = PicasaConstantValue.ALBUMS_URI.buildUpon()
                .appendQueryParameter("type", type)
                .build();

        ArrayList<AlbumData> data = new ArrayList<AlbumData>();
        ContentResolver resolver = mApplication.getContentResolver();
        Cursor cursor = null;
        try {
        	// Rows come back with the most recently edited first, and the album list keeps that
        	// order.
        	cursor = resolver.query(uri, SCHEMA.getProjection(), null, null, "date_edited DESC");
	        // A null cursor returns an empty list, which clears the set on this reload.
	        if (cursor == null) {
	            Log.w(TAG, "cannot open picasa database");
	            return new ArrayList<PicasaAlbum>();	        	
	        }
        	
	        while (cursor.moveToNext()) {
	            AlbumData item = SCHEMA.cursorToObject(cursor, new AlbumData());
	            // Albums with zero photos are dropped; each remaining album gets one sum(size)
	            // query for its cache size.
	            if (item.numPhotos > 0) {
	                item.cacheSize = getAlbumCacheSize(resolver, item.id);
	                data.add(item);
	            }
	        }
        } catch (Exception ex) {
        	Log.e(TAG, "loadSubMediaSets exception: " + ex.toString());
        	// Any failure while reading returns the current list unchanged, but reload still
        	// assigns it and bumps the version.
        	return mAlbums;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        ArrayList<PicasaAlbum> albums = new ArrayList<PicasaAlbum>();
        DataManager dataManager = mApplication.getDataManager();
        for (int i = 0, n = data.size(); i < n; ++i) {
            AlbumData entry = data.get(i);
            Path itemPath = mPath.getChild(entry.id);
            // peekMediaObject returns an album already registered for this path, so its identity
            // survives reloads and updateContent only refreshes its row.
            PicasaAlbum album = (PicasaAlbum) dataManager.peekMediaObject(itemPath);
            if (album == null) {
                album = new PicasaAlbum(itemPath, mApplication, entry, mType);
            } else {
                album.updateContent(entry);
            }
            albums.add(album);
        }
        // Albums are reloaded only after the whole list is built.
        for (int i = 0, n = albums.size(); i < n; ++i) {
            albums.get(i).reload();
        }
        return albums;
    }

    /**
     * Looks the album up by _id; returns null when no row matches, otherwise fills cacheSize from
     * the summed photo sizes.
     */
    public static AlbumData getAlbumData(final ContentResolver resolver,
            final long album_id) {
        Cursor result = resolver.query(PicasaConstantValue.ALBUMS_URI,
                SCHEMA.getProjection(), "_id=?", new String[] {
                    String.valueOf(album_id)
                }, null);

        try {
            if (!result.moveToNext()) {
                return null;
            }
            AlbumData item = SCHEMA.cursorToObject(result, new AlbumData());
            item.cacheSize = getAlbumCacheSize(resolver, item.id);
            return item;
        } finally {
            if (result != null)
                result.close();
        }
    }

    /**
     * A single aggregate column, so each query using it yields one row holding the total for the
     * matched rows.
     */
    private static final String[] SUM_SIZE_PROJECTION = {
            "sum(size)"
    };

    /**
     * Sums the size of every photo whose cache_status is 3 across all albums; the assertion
     * expects the aggregate query to return its row.
     */
    public static long getTotalUsedCacheSize(final ContentResolver resolver) {
        Cursor cursor = resolver.query(PicasaConstantValue.PHOTOS_URI, SUM_SIZE_PROJECTION,
                PHOTO_CACHED_FULL_WHERE_CLAUSE, null, null);
        try {
            Utils.assertTrue(cursor.moveToNext());
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs one sum query per flagged album; for example, two flagged albums whose photos total 3
     * MB and 5 MB give 8 MB.
     */
    public static long getTotalTargetCacheSize(final ContentResolver resolver) {
        Cursor cursor = resolver.query(PicasaConstantValue.ALBUMS_URI,
                new String[] {
                    "_id"
                }, ALBUM_CACHING_FULL_WHERE_CLAUSE, null, null);
        long cacheSize = 0;
        try {
            while (cursor.moveToNext()) {
                long albumId = cursor.getLong(0);
                long size = getAlbumCacheSize(resolver, albumId);
                cacheSize += size;
            }
        } finally {
            cursor.close();
        }
        return cacheSize;
    }

    /**
     * Counts every photo of the album whatever its cache_status, so this is the space the album
     * would need once fully cached.
     */
    private static long getAlbumCacheSize(final ContentResolver resolver,
            final long album_id) {
        Cursor cursor = resolver.query(PicasaConstantValue.PHOTOS_URI, SUM_SIZE_PROJECTION,
                ALBUM_ID_WHERE_CLAUSE, new String[] {
                    String.valueOf(album_id)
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
        if (mNotifier.isDirty()) {
            mAlbums = loadSubMediaSets();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    /**
     * The result is static, so FUTURE_STUB returns the last one of any set. The listener is each
     * set's own.
     */
    private SyncListener mSyncListener;
    /**
     * Static, so every album set shares it; the last sync to finish, from any set, decides what
     * FUTURE_STUB.get returns.
     */
    private static int mSyncResult;
    /**
     * Reports done at once and cannot be cancelled, so get can return a result from an earlier
     * sync before the current one finishes.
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

    /**
     * Created without a Looper argument, so it binds to the thread that builds this set, and that
     * thread must have a Looper.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the sync result; it is stored before the listener runs so
            // FUTURE_STUB already returns it inside the callback.
            mSyncResult = msg.what;
            mSyncListener.onSyncDone(PicasaAlbumSet.this, mSyncResult);
        }

    };

    @Override
    public Future<Integer> requestSync(SyncListener listener) {
        // Each call replaces the listener, so only the most recent caller is notified.
        mSyncListener = listener;
        WebServiceStub.startSyncAll(2,
                mApplication.getAndroidContext(), mHandler);
        return FUTURE_STUB;
    }
}
