// The au cloud media source (/aucloud) of the other version's cloud list.
package com.teltario.ephoto.cloud.CFS.aucloud;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CFS.CFSSource;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

public class AuCloudSource extends CFSSource {

    public AuCloudSource(EPhotoApp application) {
        super("aucloud", application);
    }

    @Override
    protected MediaObject newAlbumSet(Path path) {
        return new AuCloudAlbumSet(path, mApplication);
    }

    @Override
    protected MediaObject findAlbum(Path path, long id, int type) {
        return AuCloudAlbum.find(path, mApplication, id, type);
    }

    @Override
    protected MediaObject findImage(Path path, long id) {
        return AuCloudImage.find(path, mApplication, id);
    }
}
