/*
 * Lists the items of one media-store bucket as a MediaSet. Queries filter the images or video
 * table by bucket id, and getMediaItem walks the sorted rows from a start offset. For each row it
 * reuses an item the DataManager already holds and refreshes it from the row, or else builds a
 * LocalImage or LocalVideo. The item count is queried once and cached until reload() finds the
 * ChangeNotifier dirty or delete() runs; reload() then also takes a new data version. The order
 * set by setSortType applies to later reads that pass no order of their own.
 */
package com.teltario.ephoto.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.util.Log;

import java.util.ArrayList;

/**
 * The photos ("/local/image/<bucket id>") or the videos ("/local/video/<bucket id>") of one
 * media-store bucket, read in sort type 20 (by title), 21 (newest first) or 22 (oldest first).
 */
public class LocalAlbum extends MediaSet {
    private static final String TAG = "LocalAlbum";
    /**
     * Asks the store for a single row holding the number of matching rows.
     */
    private static final String[] COUNT_PROJECTION = {"count(*)"};

    private static final int INVALID_COUNT = -1;
    private static final String ORDER_BY_NAME = "title";
    private static final String ORDER_BY_TIME = "datetaken DESC, _id DESC";
    /**
     * Oldest first, yet rows with equal dates still fall back to descending _id.
     */
    private static final String ORDER_BY_TIME_ASC = "datetaken ASC, _id DESC";

    private final String mWhereClause;
    private final String[] mProjection;

    private final EPhotoApp mApplication;
    private final ContentResolver mResolver;
    private final int mBucketId;
    private final String mName;
    private final boolean mIsImage;
    private final ChangeNotifier mNotifier;
    private final Path mItemPath;
    private final Uri mBaseUri;
    /**
     * INVALID_COUNT (-1) means the count must be queried again on the next call.
     */
    private int mCachedCount = INVALID_COUNT;
    private int mSortType = SORT_BY_TIME_DESC;

    public LocalAlbum(Path path, EPhotoApp application, int bucketId,
            boolean isImage, String name) {
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = application.getContentResolver();
        mBucketId = bucketId;
        mName = name;
        mIsImage = isImage;

        if (isImage) {
            mWhereClause = ImageColumns.BUCKET_ID + " = ?";
            mBaseUri = Images.Media.EXTERNAL_CONTENT_URI;
            mProjection = LocalImage.PROJECTION;
            mItemPath = LocalImage.ITEM_PATH;
        } else {
            mWhereClause = VideoColumns.BUCKET_ID + " = ?";
            mBaseUri = Video.Media.EXTERNAL_CONTENT_URI;
            mProjection = LocalVideo.PROJECTION;
            mItemPath = LocalVideo.ITEM_PATH;
        }

        mNotifier = new ChangeNotifier(this, mBaseUri, application);
    }

    public LocalAlbum(Path path, EPhotoApp application, int bucketId,
            boolean isImage) {
        // Runs a store query inside the constructor to read the bucket's display name.
        this(path, application, bucketId, isImage,
                getLocalizedName(application, bucketId, isImage));
    }

    @Override
    public Uri getContentUri() {
        // Adds the bucket id as a query parameter: for bucket 42 the base table URI gains
        // KEY_BUCKET_ID=42.
        return mBaseUri.buildUpon().appendQueryParameter(LocalSource.KEY_BUCKET_ID,
                String.valueOf(mBucketId)).build();
    }

    @Override
    public void setSortType(int sortType) {
        // Changes neither the data version nor the cached count; only later reads see the new
        // order.
        mSortType = sortType;
    }

    static String getOrderClause(int sortType) {
        switch (sortType) {
            case SORT_BY_NAME:
                return ORDER_BY_NAME;
            case SORT_BY_TIME_ASC:
                return ORDER_BY_TIME_ASC;
            // SORT_BY_TIME_DESC and any unknown value both get newest first.
            default:
                return ORDER_BY_TIME;
        }
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItem(start, count, mSortType);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, int sortType) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        // A zero or negative count returns an empty list without querying.
        if (count < 1) return list;
        DataManager dataManager = mApplication.getDataManager();
        Cursor cursor = mResolver.query(mBaseUri, mProjection, mWhereClause,
                new String[] {String.valueOf(mBucketId)}, getOrderClause(sortType));
        if (cursor == null) {
            Log.w(TAG, "query fail: " + mBaseUri);
            return list;
        }

        try {
            // The cursor starts before the first row, so move(start) lands on row start-1 and the
            // first moveToNext reads row start. With start 5 and count 3, rows 5, 6 and 7 are
            // read. A start past the end leaves nothing to read.
            cursor.move(start);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);  // _id must be in the first column
                Path childPath = mItemPath.getChild(id);
                MediaItem item = loadOrUpdateItem(childPath, cursor,
                        dataManager, mApplication, mIsImage);
                list.add(item);
                // The loop stops once count items are in the list, or earlier when the rows run
                // out.
                if (--count == 0) break;
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static MediaItem loadOrUpdateItem(Path path, Cursor cursor,
            DataManager dataManager, EPhotoApp app, boolean isImage) {
        // Holding the DataManager lock makes the lookup and the creation one step, so another
        // thread holding the same lock cannot make a second object for the path in between.
        synchronized (DataManager.LOCK) {
            LocalMediaItem item = (LocalMediaItem) dataManager.peekMediaObject(path);
            if (item == null) {
                if (isImage) {
                    item = new LocalImage(path, app, cursor);
                } else {
                    item = new LocalVideo(path, app, cursor);
                }
            } else {
                // A held item is refreshed in place; its version changes only when a field differs
                // from the row.
                item.updateContent(cursor);
            }
            return item;
        }
    }

    @Override
    public int getMediaItemCount() {
        if (mCachedCount == INVALID_COUNT) {
            Cursor cursor = mResolver.query(mBaseUri, COUNT_PROJECTION, mWhereClause,
                    new String[] {String.valueOf(mBucketId)}, null);
            if (cursor == null) {
                Log.w(TAG, "query fail");
                // A failed query returns 0 but caches nothing, so the next call queries again.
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
        return mName;
    }

    @Override
    public long reload() {
        // Without a store change, the version and the cached count are kept.
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            mCachedCount = INVALID_COUNT;
        }
        return mDataVersion;
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_INFO;
    }

    /** Deletes every item of the album: their rows and their files. */
    @Override
    public void delete() {
        // Reads every item through the current count, then deletes each; the count is dropped so
        // the next read queries again.
        ArrayList<MediaItem> items = getMediaItem(0, getMediaItemCount());
        for (MediaItem item : items) {
            if (item != null) item.delete();
        }
        mCachedCount = INVALID_COUNT;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    /** The bucket's display name, read from the media store. */
    static String getLocalizedName(EPhotoApp application, int bucketId, boolean isImage) {
        // Images and video use the same column names, so the image constants serve both tables.
        Uri uri = isImage ? Images.Media.EXTERNAL_CONTENT_URI : Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = application.getContentResolver().query(uri,
                new String[] {ImageColumns.BUCKET_DISPLAY_NAME},
                ImageColumns.BUCKET_ID + " = ?", new String[] {String.valueOf(bucketId)}, null);
        String name = "";
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) name = cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
        // No row, a null cursor or a null value all give the empty string.
        return name == null ? "" : name;
    }
}
