// An album of a social network, backed by an SNSAlbumData row; it changes with the media table.
package com.teltario.ephoto.cloud.SNS;

import android.content.ContentResolver;

import com.teltario.ephoto.cloud.CloudAlbum;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.Path;

public abstract class SNSAlbum extends CloudAlbum {
    protected ContentResolver mResolver;
    protected ChangeNotifier mNotifier;

    public SNSAlbum(Path path, long version) {
        super(path, version);
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public int getMediaItemCount() {
        return mData.numPhotos;
    }

    @Override
    public long reload() {
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }
}
