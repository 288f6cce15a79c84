// The photos or videos a media server returned for one play-from query ("/playfrom/image/<start>").
package com.teltario.ephoto.data;

import android.os.Bundle;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;

import java.util.ArrayList;

public class PlayFromAlbum extends MediaSet {
    private final EPhotoApp mApplication;
    private final boolean mIsImage;
    private final String mKind;
    private final int mStartIndex;
    private long mContentVersion;

    public PlayFromAlbum(Path path, EPhotoApp application, boolean isImage) {
        super(path, nextVersionNumber());
        mApplication = application;
        mIsImage = isImage;
        mKind = isImage ? "image" : "video";
        // The suffix must parse as an int; any other text throws NumberFormatException out of the
        // constructor.
        mStartIndex = Integer.parseInt(path.getSuffix());
        // Keeps the shared content version as it stood at creation, so reload() can tell when a
        // newer query result has been stored.
        mContentVersion = PlayFromSource.getContentVersion();
    }

    @Override
    public int getMediaItemCount() {
        // The count is read from the currently stored list for this kind and start index, so it
        // can change before reload() bumps the data version.
        return PlayFromSource.getContent(mKind, mStartIndex).size();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        ArrayList<Bundle> items = PlayFromSource.getContent(mKind, mStartIndex);
        DataManager dataManager = mApplication.getDataManager();
        // Stops at whichever comes first, the list end or the requested count; e.g. start 8 and
        // count 5 over 10 stored items yields items 8 and 9.
        for (int i = start; i < items.size() && list.size() < count; i++) {
            // Holding the lock makes the peek and the creation one step for each child path, so an
            // already cached item is reused.
            synchronized (DataManager.LOCK) {
                Path childPath = mPath.getChild(i);
                MediaItem item = (MediaItem) dataManager.peekMediaObject(childPath);
                if (item == null) item = new PlayFromItem(childPath, items.get(i));
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public String getName() {
        // Index 0 of the category array names photos and index 1 names videos.
        return mApplication.getResources().getStringArray(R.array.playfrom_category)[mIsImage ? 0 : 1];
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public long reload() {
        long version = PlayFromSource.getContentVersion();
        if (version != mContentVersion) {
            mContentVersion = version;
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }
}
