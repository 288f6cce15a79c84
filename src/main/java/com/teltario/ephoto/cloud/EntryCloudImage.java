// A CloudImage backed by a PhotoEntry row of type E: what the CFS, SNS and friends images share.
package com.teltario.ephoto.cloud;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.Path;

/**
 * Keeps one PhotoEntry row of type E and answers the MediaItem getters straight from it: name,
 * date, width, height and MIME type. The source code is fixed at construction. The row can be
 * replaced through updateContent, which takes a new data version only when mData.equals says the
 * new row differs, so holders of the old version can tell that the content changed.
 */
public abstract class EntryCloudImage<E extends PhotoEntry> extends CloudImage {
    protected final EPhotoApp mApplication;
    protected E mData;
    protected final int mSource;

    public EntryCloudImage(Path path, EPhotoApp application, E entry, int source) {
        // Each image starts with a version number taken from nextVersionNumber at construction.
        super(path, nextVersionNumber());
        mApplication = application;
        mData = entry;
        mSource = source;
    }

    public void updateContent(E entry) {
        // The entry goes through Utils.checkNotNull before it is compared. An equal fresh row
        // keeps both the old object and the old version.
        if (!mData.equals(Utils.checkNotNull(entry))) {
            mData = entry;
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public E getPhotoEntry() {
        return mData;
    }

    @Override
    public long getAlbumId() {
        return mData.albumId;
    }

    public int getSource() {
        return mSource;
    }

    @Override
    public String getName() {
        return mData.title;
    }

    @Override
    public long getDateInMs() {
        return mData.dateTaken;
    }

    @Override
    public int getWidth() {
        return mData.width;
    }

    @Override
    public int getHeight() {
        return mData.height;
    }

    @Override
    public String getMimeType() {
        return mData.contentType;
    }
}
