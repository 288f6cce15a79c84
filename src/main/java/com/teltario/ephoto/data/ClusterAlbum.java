/*
 * Holds one cluster's item paths, name and cover as its cluster set gives them, and turns a slice
 * of those paths back into items through the DataManager. It listens to the parent set and passes
 * content changes on. Its version moves only when the parent's reload reports a newer version than
 * its own. Delete removes each listed item that still resolves.
 */
package com.teltario.ephoto.data;

import java.util.ArrayList;

/** One cluster of a ClusterAlbumSet: the items it was given, in the given order. */
public class ClusterAlbum extends MediaSet implements ContentListener {
    @SuppressWarnings("unused")
    private static final String TAG = "ClusterAlbum";
    /**
     * setMediaItems replaces this list whole. getMediaItems hands out this same list, which
     * ClusterAlbumSet reads when it prunes paths.
     */
    private ArrayList<Path> mPaths = new ArrayList<Path>();
    private String mName = "";
    private DataManager mDataManager;
    private MediaSet mClusterAlbumSet;
    private MediaItem mCover;

    public ClusterAlbum(Path path, DataManager dataManager,
            MediaSet clusterAlbumSet) {
        super(path, nextVersionNumber());
        mDataManager = dataManager;
        mClusterAlbumSet = clusterAlbumSet;
        mClusterAlbumSet.addContentListener(this);
    }

    public void setCoverMediaItem(MediaItem cover) {
        mCover = cover;
    }

    @Override
    public MediaItem getCoverMediaItem() {
        // With no cover set explicitly, or after the cover is cleared, MediaSet's own choice of
        // cover is used.
        return mCover != null ? mCover : super.getCoverMediaItem();
    }

    void setMediaItems(ArrayList<Path> paths) {
        mPaths = paths;
    }

    ArrayList<Path> getMediaItems() {
        return mPaths;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getMediaItemCount() {
        return mPaths.size();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItemFromPath(mPaths, start, count, mDataManager);
    }

    public static ArrayList<MediaItem> getMediaItemFromPath(
            ArrayList<Path> paths, int start, int count,
            DataManager dataManager) {
        // A start at or past the end gives an empty list. Otherwise count is clipped: with 10
        // paths, start 8 and count 5, end is 10 and two items come back.
        if (start >= paths.size()) {
            return new ArrayList<MediaItem>();
        }
        int end = Math.min(start + count, paths.size());
        ArrayList<Path> subset = new ArrayList<Path>(paths.subList(start, end));
        final MediaItem[] buf = new MediaItem[end - start];
        ItemConsumer consumer = new ItemConsumer() {
            @Override
            public void consume(int index, MediaItem item) {
                // Indexes are relative to the start of the subset because mapping starts at 0. A
                // path that does not resolve leaves null in its slot, and that null is kept in the
                // result.
                buf[index] = item;
            }
        };
        dataManager.mapMediaItems(subset, consumer, 0);
        ArrayList<MediaItem> result = new ArrayList<MediaItem>(end - start);
        for (int i = 0; i < buf.length; i++) {
            result.add(buf[i]);
        }
        return result;
    }

    @Override
    public long reload() {
        // Only the parent is reloaded, because this album's paths are set by the parent during its
        // own reload.
        if (mClusterAlbumSet.reload() > mDataVersion) {
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_SHARE | SUPPORT_DELETE | SUPPORT_INFO;
    }

    @Override
    public void delete() {
        for (Path path : new ArrayList<Path>(mPaths)) {
            // Paths whose object no longer resolves are skipped rather than passed to delete.
            if (mDataManager.getMediaObject(path) != null) mDataManager.delete(path);
        }
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }
}
