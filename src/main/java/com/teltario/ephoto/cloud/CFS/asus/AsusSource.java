// The ASUS WebStorage media source (/asus) of the other version's cloud list.
package com.teltario.ephoto.cloud.CFS.asus;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CFS.CFSSource;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

public class AsusSource extends CFSSource {

    public AsusSource(EPhotoApp application) {
        super("asus", application);
    }

    @Override
    protected MediaObject newAlbumSet(Path path) {
        return new AsusAlbumSet(path, mApplication);
    }

    @Override
    protected MediaObject findAlbum(Path path, long id, int type) {
        return AsusAlbum.find(path, mApplication, id, type);
    }

    @Override
    protected MediaObject findImage(Path path, long id) {
        return AsusImage.find(path, mApplication, id);
    }
}
