package com.teltario.ephoto.data;

import android.net.Uri;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.provider.FaceImageMap;
import com.teltario.ephoto.provider.StampImages;

import java.util.ArrayList;
import java.util.List;

/**
 * "/people/album": one FaceAlbum per contact tagged to a detected face, in contact id order,
 * then the album of the faces not tagged yet. Albums with no photo are left out.
 */
public class PeopleAlbumSet extends MediaSet {
    private final EPhotoApp mApplication;
    private final ChangeNotifier mNotifier;
    private ArrayList<PeopleAlbum> mAllAlbums = new ArrayList<PeopleAlbum>();
    private ArrayList<PeopleAlbum> mAlbums = new ArrayList<PeopleAlbum>();

    public PeopleAlbumSet(Path path, EPhotoApp application) {
        super(path, INVALID_DATA_VERSION);
        mApplication = application;
        mNotifier = new ChangeNotifier(this, new Uri[] {
                FaceImageMap.CONTENT_URI, StampImages.FaceImage.CONTENT_URI}, application);
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.people);
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        return (index < mAlbums.size()) ? mAlbums.get(index) : null;
    }

    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    /**
     * Brings the list of albums up to date with the face table; the albums' own items are left
     * to their reload. Returns whether the list was rebuilt.
     */
    public boolean sync() {
        // Under the data manager's lock: the albums are looked up (and made) through it.
        synchronized (DataManager.LOCK) {
            return syncLocked();
        }
    }

    private boolean syncLocked() {
        if (!mNotifier.isDirty()) return false;
        DataManager dm = mApplication.getDataManager();
        List<Long> contactIds = mApplication.getEPhotoStampManager().getAllFaceId();
        ArrayList<PeopleAlbum> albums = new ArrayList<PeopleAlbum>();
        boolean hasUnnamed = false;
        for (Long id : contactIds) {
            if (id == null || id == 0) {
                hasUnnamed = true;
                continue;
            }
            albums.add((PeopleAlbum) dm.getMediaObject(PeopleSource.TAG_ALBUM_PATH_PREFIX + id));
        }
        if (hasUnnamed) {
            albums.add((PeopleAlbum) dm.getMediaObject(PeopleSource.UNNAMED_ALBUM_PATH));
        }
        mAllAlbums = albums;
        return true;
    }

    @Override
    public long reload() {
        boolean changed = sync();
        ArrayList<PeopleAlbum> albums = new ArrayList<PeopleAlbum>();
        for (PeopleAlbum album : mAllAlbums) {
            if (album.reload() > mDataVersion) changed = true;
            if (album.getMediaItemCount() > 0) albums.add(album);
        }
        if (changed || albums.size() != mAlbums.size()) {
            mAlbums = albums;
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }
}
