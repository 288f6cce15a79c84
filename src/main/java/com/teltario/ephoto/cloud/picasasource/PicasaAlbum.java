/*
 * One Picasa album exposed as a MediaSet, reading its photos from the Picasa content provider.
 * Queries filter by album id and, for type 2 or 4, by an image or video MIME prefix. Each row
 * becomes a PicasaImage that is reused from the DataManager cache when present. The item count is
 * cached until reload finds the ChangeNotifier dirty, which also bumps the data version. Caching
 * flags and sync requests go to WebServiceStub, and sync results come back through static fields
 * shared by all albums.
 */
package com.teltario.ephoto.cloud.picasasource;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.AlbumData;
import com.teltario.ephoto.cloud.EntrySchema;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.cloud.picasa.PicasaConstantValue;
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

public class PicasaAlbum extends MediaSet {
    @SuppressWarnings("unused")
    private static final String TAG = "PicasaAlbum";

    /**
     * Marks the count as not yet queried; real counts are never negative.
     */
    private static final int INVALID_COUNT = -1;
    private static final String WHERE_CLAUSE = "album_id = ?";
    /**
     * The LIKE argument is a MIME prefix pattern; for example, "image/%" matches every image type.
     */
    private static final String TYPE_WHERE_CLAUSE = WHERE_CLAUSE + " AND content_type LIKE ?";

    private static final EntrySchema SCHEMA = PhotoEntry.SCHEMA;
    /**
     * Position of _id in SCHEMA's projection, used by getMediaItemById to read row ids.
     */
    private static final int sIdIndex = SCHEMA.getColumnIndex("_id");
    private static final String[] COUNT_PROJECTION = {"count(*)"};
    /**
     * Both static fields are shared across albums, so a sync request on any album replaces the
     * listener, and the stored result, used by every other album.
     */
    private static MediaSet.SyncListener mSyncListener = null;
    private static int mSyncResult;

    private final ContentResolver mResolver;
    private EPhotoApp mApplication;
    private AlbumData mData;
    private int mType;
    private int mCachedCount = INVALID_COUNT;
    /**
     * Watches PHOTOS_URI; reload checks its dirty flag.
     */
    private ChangeNotifier mNotifier;

    public PicasaAlbum(Path path, EPhotoApp application, AlbumData entry, int type) {
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = application.getContentResolver();
        mData = entry;
        mType = type;
        mNotifier = new ChangeNotifier(this, PicasaConstantValue.PHOTOS_URI, application);
    }

    /**
     * Returns null when the provider has no album row for the id.
     */
    public static PicasaAlbum find(Path path, EPhotoApp application, long id, int type) {
        AlbumData entry = PicasaAlbumSet.getAlbumData(
                application.getContentResolver(), id);
        return entry == null ? null : new PicasaAlbum(path, application, entry, type);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        Utils.assertNotInRenderThread();
        Uri uri = PicasaConstantValue.PHOTOS_URI.buildUpon()
                .appendQueryParameter("limit", start + "," + count).build();
        WhereEntry where = new WhereEntry(mData.id, mType);
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();

        Cursor cursor = null;

        try {
            cursor = mResolver.query(uri, SCHEMA.getProjection(), where.selection, where.args, "display_index");
            DataManager dataManager = mApplication.getDataManager();

            while (cursor.moveToNext()) {
                PhotoEntry entry = SCHEMA.cursorToObject(cursor, new PhotoEntry());
                Path childPath = PicasaImage.ITEM_PATH.getChild(entry.id);
                MediaItem item = loadOrUpdateItem(childPath, entry, dataManager, mApplication);
                list.add(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMediaItem exception: " +e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, int sortType) {
        String sort_by = "display_index";

        if (sortType == MediaSet.SORT_BY_NAME){
            sort_by = "display_index";
        } else if (sortType == MediaSet.SORT_BY_TIME_DESC) {
            sort_by =  "date_taken DESC";
        } else if (sortType == MediaSet.SORT_BY_TIME_ASC) {
            sort_by =  "date_taken ASC";
        }

        Utils.assertNotInRenderThread();
        Uri uri = PicasaConstantValue.PHOTOS_URI.buildUpon()
                .appendQueryParameter("limit", start + "," + count).build();
        WhereEntry where = new WhereEntry(mData.id, mType);
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();

        Cursor cursor = null;

        try {
            cursor = mResolver.query(uri, SCHEMA.getProjection(), where.selection, where.args, sort_by);
            DataManager dataManager = mApplication.getDataManager();

            while (cursor.moveToNext()) {
                PhotoEntry entry = SCHEMA.cursorToObject(cursor, new PhotoEntry());
                Path childPath = PicasaImage.ITEM_PATH.getChild(entry.id);
                MediaItem item = loadOrUpdateItem(childPath, entry, dataManager, mApplication);
                list.add(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMediaItem exception: " +e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * Reusing the cached object keeps a single PicasaImage per path; an existing one gets its
     * fields refreshed from the new row.
     */
    private static MediaItem loadOrUpdateItem(Path path, PhotoEntry entry,
                                              DataManager dataManager, EPhotoApp app) {
        PicasaImage item = (PicasaImage) dataManager.peekMediaObject(path);

        if (item == null) {
            item = new PicasaImage(path, app, entry);
        } else {
            item.updateContent(entry);
        }

        return item;
    }

    /**
     * ids must be sorted ascending, and result[i] holds the item for ids.get(i), or null when no
     * row matches. One range query covers the first to last id, then rows and ids are walked
     * together. For example, ids [3, 6, 9] against rows 3, 5, 7, 9: row 3 fills slot 0, row 5 is
     * skipped, row 7 moves i past 6 to 9 and is skipped, and row 9 fills slot 2, leaving slot 1
     * null.
     */
    public static MediaItem[] getMediaItemById(EPhotoApp application, ArrayList<Long> ids) {
        MediaItem[] result = new MediaItem[ids.size()];

        if (ids.isEmpty()) {
            return result;
        }

        long minId = ids.get(0);
        long maxId = ids.get(ids.size() - 1);
        ContentResolver resolver = application.getContentResolver();
        DataManager dataManager = application.getDataManager();
        Uri uri = PicasaConstantValue.PHOTOS_URI;
        Cursor cursor = resolver.query(uri, SCHEMA.getProjection(),
                "_id BETWEEN ? AND ?",
                new String[] {String.valueOf(minId), String.valueOf(maxId)}, "_id");

        if (cursor == null) {
            Log.w(TAG, "query fail" + uri);
            return result;
        }

        try {
            int n = ids.size();
            int i = 0;

            while (i < n && cursor.moveToNext()) {
                long id = cursor.getLong(sIdIndex);

                // rows whose id was not requested are skipped
                if (ids.get(i) > id) {
                    continue;
                }

                // Steps past requested ids that have no row; once every id has been passed, it
                // returns early and the finally block still closes the cursor.
                while (ids.get(i) < id) {
                    if (++i >= n) {
                        return result;
                    }
                }

                // After stepping, the next requested id may lie beyond this row, so the row is
                // skipped.
                if (ids.get(i) > id) {
                    continue;
                }

                PhotoEntry entry = SCHEMA.cursorToObject(cursor, new PhotoEntry());
                Path childPath = PicasaImage.ITEM_PATH.getChild(id);
                MediaItem item = loadOrUpdateItem(childPath, entry, dataManager, application);
                result[i] = item;
                ++i;
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Returns null when the query yields no cursor or no row. On an exception the cursor is closed
     * before rethrowing; on the normal path it is closed after the read.
     */
    public static PhotoEntry getPhotoEntry(ContentResolver resolver, long id) {
        Cursor cursor = resolver.query(PicasaConstantValue.PHOTOS_URI,
                SCHEMA.getProjection(), "_id=?",
                new String[]{String.valueOf(id)}, null);
        PhotoEntry entry = null;

        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    entry = SCHEMA.cursorToObject(cursor, new PhotoEntry());
                }
            } catch (Throwable e) {
                Utils.closeSilently(cursor);
                throw e;
            }
        }

        Utils.closeSilently(cursor);
        return entry;
    }

    /**
     * Bumps the data version only when the new data differs, so unchanged refreshes don't make
     * observers reload.
     */
    protected void updateContent(AlbumData entry) {
        if (!mData.equals(Utils.checkNotNull(entry))) {
            mData = entry;
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public int getMediaItemCount() {
        // The count(*) query runs only while no count is cached. A null cursor returns 0 without
        // caching it, so the next call queries again.
        if (mCachedCount == INVALID_COUNT) {
            WhereEntry where = new WhereEntry(mData.id, mType);
            Cursor cursor = mResolver.query(PicasaConstantValue.PHOTOS_URI,
                    COUNT_PROJECTION, where.selection, where.args, null);
            if (cursor == null) {
                Log.w(TAG, "query fail" + PicasaConstantValue.PHOTOS_URI);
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

    /**
     * Passes a cache flag of 1 or 2 through unchanged and maps any other value to 0.
     */
    @Override
    public int getCacheFlag() {
        int flag = 0;

        if (mData.cacheFlag == 2) {
            flag = 2;
        } else if (mData.cacheFlag == 1) {
            flag = 1;
        }

        return flag;
    }

    @Override
    public void cache(int flag) {
        // Only 0, 1 and 2 are forwarded; any other flag returns without calling the web service.
        switch (flag) {
            case 2:
                flag = 2;
                break;
            case 1:
                flag = 1;
                break;
            case 0:
                flag = 0;
                break;
            default:
                return;
        }

        WebServiceStub.setAlbumCachingFlag(2, mApplication.getAndroidContext(), mData.id, flag);
    }

    @Override
    public int getCacheStatus() {
        int status = 0;

        // Statuses 1 to 3 pass through unchanged; any other value reports 0.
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
        // Only a dirty notifier invalidates the count and yields a new version; otherwise the same
        // version is returned, so callers can compare versions to see whether anything changed.
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            mCachedCount = INVALID_COUNT;
        }
        return mDataVersion;
    }

    /**
     * Handed back from requestSync immediately. It always reports done and never cancelled, and
     * get returns whatever mSyncResult holds at that moment, which can be a previous sync's result
     * until onSyncDone runs.
     */
    private static final Future<Integer> FUTURE_STUB = new Future<Integer>() {
        @Override public void cancel() {
        }

        @Override public boolean isCancelled() {
            return false;
        }

        @Override public boolean isDone() {
            return true;
        }

        @Override public Integer get() {
            return mSyncResult;
        }

        @Override public void waitDone() {
        }
    };

    private WebServiceStub.SyncAlbumListener mListener = new WebServiceStub.SyncAlbumListener() {
        @Override
        public void onSyncDone(int result) {
            // Kept in the static field so that FUTURE_STUB.get can return it.
            mSyncResult = result;

            // Uses the static listener, which a later requestSync on any album may have replaced.
            mSyncListener.onSyncDone(PicasaAlbum.this, mSyncResult);
        }
    };

    @Override
    public Future<Integer> requestSync(SyncListener listener) {
        mSyncListener = listener;

        EPhotoAppImpl app = (EPhotoAppImpl)mApplication.getAndroidContext();

        app.setConnectCallback(new WebServiceStub.ConnectServiceCallback() {
            @Override
            public void onConnected(INetWorkService mService) {
                WebServiceStub.startSyncAlbum(2, mApplication.getAndroidContext(), mListener, mData.id);
            }
        });

        return FUTURE_STUB;
    }

    /**
     * Builds the album filter: type 2 limits it to images, type 4 to videos, and any other type
     * matches every row in the album. For example, album 7 with type 4 gives "album_id = ? AND
     * content_type LIKE ?" with the arguments "7" and "video/%".
     */
    private static class WhereEntry {
        public String selection;
        public String[] args;

        public WhereEntry(long albumId, int mediaType) {
            String id = String.valueOf(albumId);

            switch (mediaType) {
                case 2:
                    selection = TYPE_WHERE_CLAUSE;
                    args = new String[]{id, "image/%"};
                    break;
                case 4:
                    selection = TYPE_WHERE_CLAUSE;
                    args = new String[]{id, "video/%"};
                    break;
                default:
                    selection = WHERE_CLAUSE;
                    args = new String[]{id};
                    break;
            }
        }
    }
}
