// The HomeBox media source (/homebox) of the other version's cloud list.
package com.teltario.ephoto.cloud.CFS.homebox;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CFS.CFSSource;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

public class HomeBoxSource extends CFSSource {

    public HomeBoxSource(EPhotoApp application) {
        super("homebox", application);
    }

    @Override
    protected MediaObject newAlbumSet(Path path) {
        return new HomeBoxAlbumSet(path, mApplication);
    }

    @Override
    protected MediaObject findAlbum(Path path, long id, int type) {
        return HomeBoxAlbum.find(path, mApplication, id, type);
    }

    @Override
    protected MediaObject findImage(Path path, long id) {
        return HomeBoxImage.find(path, mApplication, id);
    }
}
