// The Google Drive media source (/googledrive) of the other version's cloud list.
package com.teltario.ephoto.cloud.CFS.googledrive;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CFS.CFSSource;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

public class GoogleDriveSource extends CFSSource {

    public GoogleDriveSource(EPhotoApp application) {
        super("googledrive", application);
    }

    @Override
    protected MediaObject newAlbumSet(Path path) {
        return new GoogleDriveAlbumSet(path, mApplication);
    }

    @Override
    protected MediaObject findAlbum(Path path, long id, int type) {
        return GoogleDriveAlbum.find(path, mApplication, id, type);
    }

    @Override
    protected MediaObject findImage(Path path, long id) {
        return GoogleDriveImage.find(path, mApplication, id);
    }
}
