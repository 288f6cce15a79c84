// The au cloud media source (/aucloud) of the other version's cloud list.
package com.teltario.ephoto.cloud.CFS.aucloud;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSSource;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

public class AuCloudSource extends CFSSource {

    public AuCloudSource(EPhotoApp application) {
        super("aucloud", application);
    }

    @Override
    protected MediaObject newAlbumSet(Path path) {
        // One class serves all three set paths; which of them was matched is passed on only
        // through the path.
        return new AuCloudAlbumSet(path, mApplication);
    }

    @Override
    protected MediaObject newAlbum(Path path, AlbumEntry entry, int type) {
        return new AuCloudAlbum(path, mApplication, entry, type);
    }

    @Override
    protected MediaObject newImage(Path path, PhotoEntry entry) {
        return new AuCloudImage(path, mApplication, entry);
    }
}
