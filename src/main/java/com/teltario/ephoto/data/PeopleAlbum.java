package com.teltario.ephoto.data;

import android.net.Uri;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.provider.FaceImageMap;
import com.teltario.ephoto.provider.StampImages;

import java.util.ArrayList;
import java.util.List;

/**
 * An album of the people page: the photos whose detected faces (face_image_map) carry one contact
 * id, kept in three orders (time descending, time ascending, name). This class itself is the
 * album of the faces not tagged yet (contact id 0); FaceAlbum is one contact's album.
 */
public class PeopleAlbum extends MediaSet {
    public static final int TYPE_CONTACT = 0;
    public static final int TYPE_UNNAMED = 1;

    protected final EPhotoApp mApplication;
    protected final DataManager mDataManager;
    protected final PeopleAlbumSet mPeopleAlbumSet;
    protected final ChangeNotifier mNotifier;
    private final int mType;
    private int mSortType = SORT_BY_TIME_DESC;

    protected ArrayList<Path> mDecreaseTimePaths = new ArrayList<Path>();
    protected ArrayList<Path> mIncreaseTimePaths = new ArrayList<Path>();
    protected ArrayList<Path> mNamePaths = new ArrayList<Path>();

    public PeopleAlbum(Path path, DataManager dataManager, EPhotoApp application, int type) {
        super(path, INVALID_DATA_VERSION);
        mApplication = application;
        mDataManager = dataManager;
        mType = type;
        mPeopleAlbumSet = (PeopleAlbumSet) dataManager.getMediaSet("/people/album");
        mNotifier = new ChangeNotifier(this, new Uri[] {
                FaceImageMap.CONTENT_URI, StampImages.FaceImage.CONTENT_URI}, application);
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.face_unnamed_photo);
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

    @Override
    public long reload() {
        mPeopleAlbumSet.sync();
        if (mNotifier.isDirty()) {
            reloadPaths();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    /** Reads the album's paths again from the face tables. */
    protected void reloadPaths() {
        if (mType != TYPE_UNNAMED) return;
        mDecreaseTimePaths = (ArrayList<Path>) mApplication.getEPhotoStampManager()
                .getImagePathByContactIDByTimeDecrease(0L);
        mIncreaseTimePaths = (ArrayList<Path>) mApplication.getEPhotoStampManager()
                .getImagePathByContactIDByTimeIncrease(0L);
        mNamePaths = (ArrayList<Path>) mApplication.getEPhotoStampManager()
                .getImagePathByContactIDByName(0L);
    }
}
