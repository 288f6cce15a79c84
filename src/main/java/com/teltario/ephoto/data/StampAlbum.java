package com.teltario.ephoto.data;

import android.net.Uri;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.provider.StampImages;
import com.teltario.ephoto.provider.StampUtils;
import com.teltario.ephoto.provider.TagImageMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite album (stamp type 0) or one tag's album (stamp type 1) on a
 * "/cluster/.../stamp/<name>" path. Its items are the paths the stamp manager lists, kept in the
 * three sort orders and refreshed when the stamp tables change.
 */
public class StampAlbum extends MediaSet {
    private static final int TYPE_FAVORITE = 0;
    private static final int TYPE_TAG = 1;

    private final EPhotoApp mApplication;
    private final DataManager mDataManager;
    private final ChangeNotifier mNotifier;
    private final int mStampType;
    private String mName;
    private int mSortType = SORT_BY_TIME_DESC;

    private List<Path> mDecreaseTimePaths = new ArrayList<Path>();
    private List<Path> mIncreaseTimePaths = new ArrayList<Path>();
    private List<Path> mNamePaths = new ArrayList<Path>();

    /**
     * ClusterSource passes type 0 for every stamp path, so a last segment other than the
     * favourite name makes a tag album; the tag name is that segment.
     */
    public StampAlbum(Path path, DataManager dataManager, EPhotoApp application, int stampType) {
        super(path, INVALID_DATA_VERSION);
        mApplication = application;
        mDataManager = dataManager;
        String favorite = application.getResources().getString(R.string.favorite);
        String suffix = path.getSuffix();
        if (stampType == TYPE_FAVORITE && !suffix.equals(Uri.encode(favorite))) {
            stampType = TYPE_TAG;
        }
        mStampType = stampType;
        mName = (mStampType == TYPE_FAVORITE) ? favorite : suffix;
        mNotifier = new ChangeNotifier(this, new Uri[] {
                StampImages.FavoriteImage.CONTENT_URI, StampImages.TagImage.CONTENT_URI,
                TagImageMap.CONTENT_URI}, application);
    }

    public int getStampType() {
        return mStampType;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        if (name != null && !name.equals(mName)) {
            mName = name;
            notifyNameChanged();
        }
    }

    public String getAlbumTitle() {
        return mName;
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
            paths = mDecreaseTimePaths;
        }
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        int end = Math.min(start + count, paths.size());
        if (start >= end) {
            return result;
        }
        final MediaItem[] items = new MediaItem[end - start];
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

    /**
     * The cover image chosen for this album when it is still in it, otherwise the newest item;
     * an empty album has no cover.
     */
    public MediaItem[] getCoverItems() {
        if (mDecreaseTimePaths.isEmpty()) {
            return new MediaItem[0];
        }
        Path cover = mDecreaseTimePaths.get(0);
        EPhotoStampManager esm = mApplication.getEPhotoStampManager();
        if (esm.isCoverImageSet(mPath)) {
            long imageId = esm.getCoverImageID(mPath);
            for (Path path : mDecreaseTimePaths) {
                if (StampUtils.getIdFromPath(path) == imageId) {
                    cover = path;
                    break;
                }
            }
        }
        MediaObject item = mDataManager.getMediaObject(cover);
        return (item instanceof MediaItem) ? new MediaItem[] {(MediaItem) item}
                : new MediaItem[0];
    }

    @Override
    public long reload() {
        if (mNotifier.isDirty()) {
            reloadPaths();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    private void reloadPaths() {
        EPhotoStampManager esm = mApplication.getEPhotoStampManager();
        if (mStampType == TYPE_FAVORITE) {
            mDecreaseTimePaths = esm.getFavoriteImageOrderByTimeDecrease();
            mIncreaseTimePaths = esm.getFavoriteImageOrderByTimeIncrease();
            mNamePaths = esm.getFavoriteImageOrderByName();
        } else {
            String[] tag = new String[] {mName};
            mDecreaseTimePaths = esm.getImagesByMultiTagsOrderByTimeDecrease(tag);
            mIncreaseTimePaths = esm.getImagesByMultiTagsOrderByTimeIncrease(tag);
            mNamePaths = esm.getImagePathListByMultiTagsOrderByName(tag);
        }
    }
}
