/*
 * Holds a leaf album's items as three path lists, one per sort order, and turns a slice of the
 * chosen list into media items on request. Subclasses fill the lists in reloadPaths(), which
 * reload() calls only when the change notifier reports the watched URIs dirty; the data version is
 * then bumped. Until that first reload the lists are empty and the version is invalid.
 */
package com.teltario.ephoto.data;

import android.net.Uri;

import com.teltario.ephoto.app.EPhotoApp;

import java.util.ArrayList;
import java.util.List;

/**
 * A leaf album whose items are paths kept in three orders (time descending, time ascending,
 * name), read again by reloadPaths() when the notifier's tables change.
 */
public abstract class SortedPathAlbum extends MediaSet {
    protected final EPhotoApp mApplication;
    protected final DataManager mDataManager;
    protected final ChangeNotifier mNotifier;
    private int mSortType = SORT_BY_TIME_DESC;

    protected List<Path> mDecreaseTimePaths = new ArrayList<Path>();
    protected List<Path> mIncreaseTimePaths = new ArrayList<Path>();
    protected List<Path> mNamePaths = new ArrayList<Path>();

    protected SortedPathAlbum(Path path, DataManager dataManager, EPhotoApp application,
            Uri[] uris) {
        super(path, INVALID_DATA_VERSION);
        mApplication = application;
        mDataManager = dataManager;
        mNotifier = new ChangeNotifier(this, uris, application);
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public void setSortType(int sortType) {
        mSortType = sortType;
    }

    @Override
    public int getMediaItemCount() {
        // The count is taken from the time-descending list, so all three lists are expected to
        // hold the same items.
        return mDecreaseTimePaths.size();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItem(start, count, mSortType);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, int sortType) {
        List<Path> paths;
        if (sortType == SORT_BY_NAME) {
            paths = mNamePaths;
        } else if (sortType == SORT_BY_TIME_ASC) {
            paths = mIncreaseTimePaths;
        } else {
            // Any sort type other than name or ascending time falls back to descending time.
            paths = mDecreaseTimePaths;
        }
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        // The slice is clamped to the list: start 18 and count 10 over 20 paths gives items 18 and
        // 19, and a start at or past the end returns an empty list.
        int end = Math.min(start + count, paths.size());
        if (start >= end) {
            return result;
        }
        final MediaItem[] items = new MediaItem[end - start];
        // Items are placed by the index the consumer receives, with offset 0 passed, and any slot
        // never filled stays null in the result.
        mDataManager.mapMediaItems(new ArrayList<Path>(paths.subList(start, end)),
                new ItemConsumer() {
                    @Override
                    public void consume(int index, MediaItem item) {
                        items[index] = item;
                    }
                }, 0);
        for (MediaItem item : items) {
            result.add(item);
        }
        return result;
    }

    @Override
    public long reload() {
        if (mNotifier.isDirty()) {
            reloadPaths();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    /** Reads the album's paths again. */
    protected abstract void reloadPaths();
}
