package com.teltario.ephoto.data;

import java.util.ArrayList;

/**
 * A leaf album of listed item paths, in their order; items that no longer resolve are left out
 * (FaceSelectAlbum, PlaceAlbum).
 */
public abstract class PathListAlbum extends MediaSet {
    protected final DataManager mDataManager;
    protected ArrayList<Path> mPaths = new ArrayList<Path>();

    protected PathListAlbum(Path path, DataManager dataManager) {
        super(path, nextVersionNumber());
        mDataManager = dataManager;
    }

    @Override
    public int getMediaItemCount() {
        return mPaths.size();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> result = ClusterAlbum.getMediaItemFromPath(
                mPaths, start, count, mDataManager);
        while (result.remove(null)) {
        }
        return result;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }
}
