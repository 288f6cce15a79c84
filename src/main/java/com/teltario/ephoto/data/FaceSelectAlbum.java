package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;

import java.util.ArrayList;

/**
 * The photos suggested for a face, "/multi-view/{p1,p2,...}": the listed item paths in their
 * order. Items that no longer resolve are left out.
 */
public class FaceSelectAlbum extends MediaSet {
    @SuppressWarnings("unused")
    private static final String TAG = "FaceSelectAlbum";

    private final DataManager mDataManager;
    private final ArrayList<Path> mPaths = new ArrayList<Path>();

    public FaceSelectAlbum(Path path, EPhotoApp application) {
        super(path, nextVersionNumber());
        mDataManager = application.getDataManager();
        String[] items = Path.splitSequence(path.getSuffix());
        for (String item : items) {
            mPaths.add(Path.fromString(item));
        }
    }

    @Override
    public String getName() {
        return "";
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

    @Override
    public long reload() {
        return mDataVersion;
    }
}
