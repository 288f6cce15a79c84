package com.teltario.ephoto.data;

import android.net.Uri;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.provider.FaceImageMap;
import com.teltario.ephoto.provider.StampImages;

import java.util.ArrayList;

/**
 * An album of the people page: the photos whose detected faces (face_image_map) carry one contact
 * id, kept in three orders (time descending, time ascending, name). This class itself is the
 * album of the faces not tagged yet (contact id 0); FaceAlbum is one contact's album.
 */
public class PeopleAlbum extends SortedPathAlbum {
    public static final int TYPE_CONTACT = 0;
    public static final int TYPE_UNNAMED = 1;

    protected final PeopleAlbumSet mPeopleAlbumSet;
    private final int mType;

    public PeopleAlbum(Path path, DataManager dataManager, EPhotoApp application, int type) {
        super(path, dataManager, application, new Uri[] {
                FaceImageMap.CONTENT_URI, StampImages.FaceImage.CONTENT_URI});
        mType = type;
        mPeopleAlbumSet = (PeopleAlbumSet) dataManager.getMediaSet("/people/album");
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.face_unnamed_photo);
    }

    @Override
    public long reload() {
        mPeopleAlbumSet.sync();
        return super.reload();
    }

    /** Reads the album's paths again from the face tables. */
    @Override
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
