// The Dropbox media source (/dropbox) of the other version's cloud list.
package com.teltario.ephoto.cloud.CFS.dropbox;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CFS.CFSSource;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

public class DropBoxSource extends CFSSource {

    public DropBoxSource(EPhotoApp application) {
        super("dropbox", application);
    }

    @Override
    protected MediaObject newAlbumSet(Path path) {
        return new DropBoxAlbumSet(path, mApplication);
    }

    @Override
    protected MediaObject findAlbum(Path path, long id, int type) {
        return DropBoxAlbum.find(path, mApplication, id, type);
    }

    @Override
    protected MediaObject findImage(Path path, long id) {
        return DropBoxImage.find(path, mApplication, id);
    }
}
