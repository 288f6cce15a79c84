package com.teltario.ephoto.data;

import android.net.Uri;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.provider.StampImages;
import com.teltario.ephoto.provider.StampUtils;
import com.teltario.ephoto.provider.TagImageMap;

/**
 * The favourite album (stamp type 0) or one tag's album (stamp type 1) on a
 * "/cluster/.../stamp/<name>" path. Its items are the paths the stamp manager lists, kept in the
 * three sort orders and refreshed when the stamp tables change.
 */
public class StampAlbum extends SortedPathAlbum {
    private static final int TYPE_FAVORITE = 0;
    private static final int TYPE_TAG = 1;

    private final int mStampType;
    private String mName;

    /**
     * ClusterSource passes type 0 for every stamp path, so a last segment other than the
     * favourite name makes a tag album; the tag name is that segment.
     */
    public StampAlbum(Path path, DataManager dataManager, EPhotoApp application, int stampType) {
        super(path, dataManager, application, new Uri[] {
                StampImages.FavoriteImage.CONTENT_URI, StampImages.TagImage.CONTENT_URI,
                TagImageMap.CONTENT_URI});
        String favorite = application.getResources().getString(R.string.favorite);
        String suffix = path.getSuffix();
        if (stampType == TYPE_FAVORITE && !suffix.equals(Uri.encode(favorite))) {
            stampType = TYPE_TAG;
        }
        mStampType = stampType;
        mName = (mStampType == TYPE_FAVORITE) ? favorite : suffix;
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
    protected void reloadPaths() {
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
