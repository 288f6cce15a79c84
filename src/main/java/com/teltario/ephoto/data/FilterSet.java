/*
 * Rebuilds its contents from the base set on reload, but only when the base set's version is newer
 * than its own. updateData first creates a filtered set for each base album through the
 * DataManager and keeps only the non-empty ones. It then scans the base items in batches and keeps
 * the paths of the matching type. getMediaItem resolves the stored paths to objects only when they
 * are asked for.
 */
package com.teltario.ephoto.data;

import java.util.ArrayList;

/**
 * A media set with only the items of one media type (2 images, 4 videos) of its base set; each
 * album of the base set becomes a filtered album too. It keeps the base set's order.
 */
public class FilterSet extends DerivedAlbumSet<MediaSet> {
    @SuppressWarnings("unused")
    private static final String TAG = "FilterSet";

    private final DataManager mDataManager;
    private final int mMediaType;
    private final ArrayList<Path> mPaths = new ArrayList<Path>();

    public FilterSet(Path path, DataManager dataManager, MediaSet baseSet,
            int mediaType) {
        super(path, baseSet);
        mDataManager = dataManager;
        mMediaType = mediaType;
    }

    @Override
    public int getMediaItemCount() {
        return mPaths.size();
    }

    @Override
    public boolean isLeafAlbum() {
        return mBaseSet.isLeafAlbum();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        // The range is clipped to the stored paths. For example, start 10 with count 20 over 25
        // paths gives items 10 to 24, and a start past the end gives an empty list.
        int end = Math.min(start + count, mPaths.size());
        for (int i = start; i < end; i++) {
            MediaObject object = mDataManager.getMediaObject(mPaths.get(i));
            // A path that no longer resolves to an item gives null, which keeps list positions
            // aligned with item indexes.
            result.add(object instanceof MediaItem ? (MediaItem) object : null);
        }
        return result;
    }

    @Override
    public long reload() {
        if (mBaseSet.reload() > mDataVersion) {
            updateData();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    private void updateData() {
        // Albums
        mAlbums.clear();
        String basePath = "/filter/mediatype/" + mMediaType;

        for (int i = 0, n = mBaseSet.getSubMediaSetCount(); i < n; i++) {
            MediaSet set = mBaseSet.getSubMediaSet(i);
            // For example, media type 2 and album "/local/all/123" give
            // "/filter/mediatype/2/{/local/all/123}".
            String filteredPath = basePath + "/{" + set.getPath().toString() + "}";
            MediaSet filteredSet = mDataManager.getMediaSet(filteredPath);
            // The album is reloaded first because its counts come from reload and would otherwise
            // be stale or empty.
            filteredSet.reload();
            if (filteredSet.getMediaItemCount() > 0
                    || filteredSet.getSubMediaSetCount() > 0) {
                mAlbums.add(filteredSet);
            }
        }

        // Items
        mPaths.clear();
        final int total = mBaseSet.getMediaItemCount();
        for (int start = 0; start < total; start += MEDIAITEM_BATCH_FETCH_COUNT) {
            ArrayList<MediaItem> items = mBaseSet.getMediaItem(start, MEDIAITEM_BATCH_FETCH_COUNT);
            for (MediaItem item : items) {
                if (item != null && item.getMediaType() == mMediaType) {
                    mPaths.add(item.getPath());
                }
            }
            // A batch shorter than requested means the base set ran out early, so the scan stops.
            if (items.size() < MEDIAITEM_BATCH_FETCH_COUNT) break;
        }
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_SHARE | SUPPORT_DELETE;
    }

    @Override
    public void delete() {
        // The loop runs over a copy so that a change to mPaths during the deletes cannot break it.
        for (Path path : new ArrayList<Path>(mPaths)) {
            mDataManager.delete(path);
        }
    }
}
