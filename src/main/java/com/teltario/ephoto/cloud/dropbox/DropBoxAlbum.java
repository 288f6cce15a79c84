/*
 * Exposes one cloud album as a media set whose items are read from the photos content provider.
 * Items are filtered by album id and, optionally, by an image or video content-type prefix. Item
 * queries page with a "limit" URI parameter and reuse any image object DataManager already holds
 * at the child path, refreshing its data instead of making a duplicate. The item count is cached
 * until reload finds the ChangeNotifier on the photos URI dirty, which also bumps the data
 * version. Cache flags, cache status and sync requests go through WebServiceStub, and sync results
 * come back through a listener kept in static state.
 */
package com.teltario.ephoto.cloud.dropbox;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.AlbumData;
import com.teltario.ephoto.cloud.EntrySchema;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;
import com.teltario.gallerynet.app.INetWorkService;

import java.util.ArrayList;

public class DropBoxAlbum extends MediaSet {

    private final static String TAG = "DropBoxAlbum";

    private static final EntrySchema SCHEMA = PhotoEntry.SCHEMA;
    /**
     * Position of _id in SCHEMA's projection; it is valid for any cursor queried with
     * SCHEMA.getProjection(), as getMediaItemById does.
     */
    private static final int sIdIndex = SCHEMA.getColumnIndex("_id");

    private static final String WHERE_CLAUSE = "album_id = ?";

    /**
     * Used for type-filtered albums; the second argument is a LIKE pattern such as image/% that
     * matches every content type with that prefix.
     */
    private static final String TYPE_WHERE_CLAUSE = "album_id = ? AND "
            + "content_type LIKE ?";

    private static final String[] COUNT_PROJECTION = new String[] {
        "count(*)"
    };

    /**
     * Static, so every album shares one last sync result and one listener: a later requestSync on
     * any album replaces the listener that the callback reports to.
     */
    private static int mSyncResult;
    private static SyncListener mSyncListener;

    private static final int INVALID_COUNT = -1;

    private EPhotoApp mApplication;
    private final ContentResolver mResolver;
    private ChangeNotifier mNotifier;
    private AlbumData mData;
    private int mType;
    /**
     * Holds INVALID_COUNT until getMediaItemCount queries the provider; reload resets it when the
     * photos data changed.
     */
    private int mCachedCount = INVALID_COUNT;

    // --------------------
    // for sync process
    // --------------------

    private WebServiceStub.SyncAlbumListener mListener = new WebServiceStub.SyncAlbumListener() {

        @Override
        public void onSyncDone(int result) {
            // The result is stored before the listener is notified, so FUTURE_STUB.get() called
            // from inside the listener already sees it.
            mSyncResult = result;
            mSyncListener.onSyncDone(DropBoxAlbum.this, mSyncResult);
        }

    };

    public DropBoxAlbum(Path path, EPhotoApp application, AlbumData data,
            int type) {
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = application.getContentResolver();
        mData = data;
        mType = type;
        // The notifier watches the photos URI, so any photo change marks this album dirty for the
        // next reload.
        mNotifier = new ChangeNotifier(this, DropBoxConstantValue.PHOTOS_URI, application);
    }

    public static DropBoxAlbum find(Path parent, EPhotoApp application, long id,
            int type) {
        // Returns null when no album row has this id.
        AlbumData data = DropBoxAlbumSet.getAlbumData(
                application.getContentResolver(), id);
        return data == null ? null : new DropBoxAlbum(
                parent, application, data, type);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        Utils.assertNotInRenderThread();
        // Use limit to restrict the count of query, like
        // "LIMIT start, count" in SQL
        Uri uri = DropBoxConstantValue.PHOTOS_URI.buildUpon()
                .appendQueryParameter("limit", start + "," + count)
                .build();
        // Type 2 or 4 adds a content-type filter; any other value selects the whole album.
        WhereEntry entry = new WhereEntry(mData.id, mType);
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();

        Cursor cursor = null;
        try {
            // For start 20 and count 10 the URI carries limit=20,10, returning at most rows 21 to
            // 30 in display_index order.
            cursor = mResolver.query(uri, SCHEMA.getProjection(),
                    entry.selection, entry.args, "display_index");

            DataManager dataManager = mApplication.getDataManager();
            // A null cursor throws here and lands in the catch, giving an empty list; an exception
            // mid-loop returns the items read so far.
            while (cursor.moveToNext()) {
                PhotoEntry photo = SCHEMA.cursorToObject(
                        cursor, new PhotoEntry());
                Path childPath = DropBoxImage.ITEM_PATH.getChild(photo.id);
                MediaItem item = loadOrUpdateItem(
                        childPath, photo, dataManager, mApplication);
                list.add(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMediaItem exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, int orderBy) {
        String order = "display_index";

        // SORT_BY_NAME and any unrecognized value use display_index, the same order as the
        // two-argument overload.
        if (orderBy == MediaSet.SORT_BY_TIME_DESC) {
            order = "date_edited DESC";
        } else if (orderBy == MediaSet.SORT_BY_TIME_ASC) {
            order = "date_edited ASC";
        } else if (orderBy == MediaSet.SORT_BY_NAME) {
            order = "display_index";
        }

        Utils.assertNotInRenderThread();
        // Use limit to restrict the count of query, like
        // "LIMIT start, count" in SQL
        Uri uri = DropBoxConstantValue.PHOTOS_URI.buildUpon()
                .appendQueryParameter("limit", start + "," + count)
                .build();
        WhereEntry entry = new WhereEntry(mData.id, mType);
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();

        Cursor cursor = null;
        try {
            cursor = mResolver.query(uri, SCHEMA.getProjection(),
                    entry.selection, entry.args, order);

            DataManager dataManager = mApplication.getDataManager();
            while (cursor.moveToNext()) {
                PhotoEntry photo = SCHEMA.cursorToObject(
                        cursor, new PhotoEntry());
                Path childPath = DropBoxImage.ITEM_PATH.getChild(photo.id);
                MediaItem item = loadOrUpdateItem(
                        childPath, photo, dataManager, mApplication);
                list.add(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMediaItem exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;

    }

    /**
     * Keeps one object per path: an image DataManager already holds is updated in place, so
     * holders of it see new data; otherwise a new one is created. The cast assumes whatever is
     * registered at this path is a DropBoxImage.
     */
    private static MediaItem loadOrUpdateItem(Path path, PhotoEntry data,
            DataManager dataManager, EPhotoApp app) {
        DropBoxImage item = (DropBoxImage) dataManager.peekMediaObject(path);
        if (item == null) {
            item = new DropBoxImage(path, app, data);
        } else {
            item.updateContent(data);
        }
        return item;
    }

    public static MediaItem[] getMediaItemById(EPhotoApp application,
            ArrayList<Long> ids) {
        MediaItem[] result = new MediaItem[ids.size()];
        if (ids.isEmpty()) {
            return result;
        }
        // Treats the list as sorted ascending: its first and last ids bound the BETWEEN query, and
        // the loop below walks rows and ids together in _id order.
        long assumePhotoId = ids.get(0);
        long assumeLastPhotoId = ids.get(ids.size() - 1);

        // query for only ids in a possible range, and compare them one by one.
        ContentResolver resolver = application.getContentResolver();
        DataManager dataManager = application.getDataManager();
        Uri uri = DropBoxConstantValue.PHOTOS_URI;
        Cursor cursor = resolver.query(uri, SCHEMA.getProjection(),
                "_id BETWEEN ? AND ?",
                new String[] {
                        String.valueOf(assumePhotoId),
                        String.valueOf(assumeLastPhotoId)
                }, "_id");
        if (cursor == null) {
            Log.w(TAG, "query fail" + uri);
            return result;
        }
        try {
            int n = ids.size();
            int i = 0;
            // Merge walk, e.g. ids [5,7,9] against rows 5,6,7,8,9: row 5 fills result[0], row 6 is
            // below 7 and skipped, row 7 fills result[1], row 8 is skipped, row 9 fills result[2].
            // Slots for ids with no row stay null.
            while (i < n && cursor.moveToNext()) {
                long id = cursor.getLong(sIdIndex);
                // skip rows below the next requested id
                if (ids.get(i) > id) {
                    continue;
                }
                // Requested ids below the current row have no row of their own, so they are passed
                // over; once every id is used up the method returns.
                while (ids.get(i) < id) {
                    if (++i >= n) {
                        return result;
                    }
                }
                // this row was not requested
                if (ids.get(i) > id) {
                    continue;
                }
                PhotoEntry entry = SCHEMA.cursorToObject(
                        cursor, new PhotoEntry());
                Path childPath = DropBoxImage.ITEM_PATH.getChild(id);
                MediaItem item = loadOrUpdateItem(
                        childPath, entry, dataManager, application);
                result[i] = item;
                ++i;
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    public static PhotoEntry getPhotoEntry(ContentResolver resolver, long id) {
        Cursor cursor = resolver.query(
                DropBoxConstantValue.PHOTOS_URI, SCHEMA.getProjection(), "_id=?", new String[] {
                    String.valueOf(id)
                }, null);
        try {
            // Null when the query fails or no photo has this id.
            return (cursor != null) && cursor.moveToNext()
                    ? SCHEMA.cursorToObject(cursor, new PhotoEntry())
                    : null;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    protected void updateContent(AlbumData data) {
        // Null input throws via checkNotNull; the version changes only when the new data differs,
        // so repeated identical updates leave it alone.
        if (!mData.equals(Utils.checkNotNull(data))) {
            mData = data;
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public int getMediaItemCount() {
        if (mCachedCount == INVALID_COUNT) {
            WhereEntry entry = new WhereEntry(mData.id, mType);
            // count(*) with the same WhereEntry filter as getMediaItem, so the count matches the
            // items that paging can return.
            Cursor cursor = mResolver.query(DropBoxConstantValue.PHOTOS_URI, COUNT_PROJECTION,
                    entry.selection, entry.args, null);
            if (cursor == null) {
                Log.w(TAG, "query fail" + DropBoxConstantValue.PHOTOS_URI);
                // A failed query returns 0 without caching it, so the next call queries again.
                return 0;
            }
            try {
                Utils.assertTrue(cursor.moveToNext());
                mCachedCount = cursor.getInt(0);
            } finally {
                cursor.close();
            }
        }
        return mCachedCount;
    }

    @Override
    public String getName() {
        return mData.title;
    }

    @Override
    public int getSupportedOperations() {
        return 1284;
    }

    @Override
    public int getCacheFlag() {
        // Passes 2 and 1 through and reports any other stored flag as 0.
        return (mData.cacheFlag == 2)
                ? 2
                : (mData.cacheFlag == 1)
                        ? 1
                        : 0;
    }

    @Override
    public void cache(int inFlag) {
        int flag = 0;
        switch (inFlag) {
            case 2:
                flag = 2;
                break;
            case 1:
                flag = 1;
                break;
            case 0:
                flag = 0;
                break;
            // Values other than 0, 1 and 2 are ignored and nothing is sent.
            default:
                return;
        }

        WebServiceStub.setAlbumCachingFlag(3,
                mApplication.getAndroidContext(), mData.id, flag);
    }

    @Override
    public int getCacheStatus() {
        int status = 0;
        // Status values 1 to 3 pass through; anything else reports 0.
        switch (mData.cacheStatus) {
            case 1:
                status = 1;
                break;
            case 2:
                status = 2;
                break;
            case 3:
                status = 3;
                break;
        }
        return status;
    }

    @Override
    public long getCacheSize() {
        return mData.cacheSize;
    }

    @Override
    public long reload() {
        // Only a dirty notifier bumps the version and drops the cached count; otherwise the old
        // version returns and no query runs.
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            mCachedCount = INVALID_COUNT;
        }
        return mDataVersion;
    }

    // --------------------------
    // implement function for sync
    // --------------------------
    @Override
    public Future<Integer> requestSync(SyncListener listener) {
        Log.i(TAG, "requestSync");
        // Stored in the static field, replacing the listener of any earlier request on any album.
        mSyncListener = listener;

        ((EPhotoAppImpl) mApplication.getAndroidContext()).setConnectCallback(
                new WebServiceStub.ConnectServiceCallback() {
                    // The album sync starts only once the network service connects; its result
                    // reaches mListener, which forwards it to the stored listener.
                    @Override
                    public void onConnected(INetWorkService svr) {
                        WebServiceStub.startSyncAlbum(3,
                                mApplication.getAndroidContext(), mListener,
                                mData.id);
                    }
                });

        // Returned at once, before the sync has run.
        return FUTURE_STUB;
    }

    /**
     * Shared by all albums: isDone is always true, cancel and waitDone do nothing, and get returns
     * the static mSyncResult, the last result delivered for any album, or 0 before any.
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
     * Builds the selection and its arguments for photo queries of one album, so item lists and
     * counts use the same filter.
     */
    private static class WhereEntry {
        public String selection;
        public String[] args;

        public WhereEntry(long album, int type) {
            String albumId = String.valueOf(album);
            switch (type) {
                case 2:
                    selection = TYPE_WHERE_CLAUSE;
                    args = new String[] {
                            albumId, "image/%"
                    };
                    break;
                case 4:
                    selection = TYPE_WHERE_CLAUSE;
                    args = new String[] {
                            albumId, "video/%"
                    };
                    break;
                default:
                    selection = WHERE_CLAUSE;
                    args = new String[] {
                        albumId
                    };
                    break;
            }
        }
    }
}
