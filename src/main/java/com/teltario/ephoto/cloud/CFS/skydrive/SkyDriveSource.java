// The SkyDrive media source (/skydrive) of the other version's cloud list.
package com.teltario.ephoto.cloud.CFS.skydrive;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CFS.CFSSource;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

public class SkyDriveSource extends CFSSource {

    public SkyDriveSource(EPhotoApp application) {
        super("skydrive", application);
    }

    @Override
    protected MediaObject newAlbumSet(Path path) {
        return new SkyDriveAlbumSet(path, mApplication);
    }

    @Override
    protected MediaObject findAlbum(Path path, long id, int type) {
        return SkyDriveAlbum.find(path, mApplication, id, type);
    }

    @Override
    protected MediaObject findImage(Path path, long id) {
        return SkyDriveImage.find(path, mApplication, id);
    }
}
