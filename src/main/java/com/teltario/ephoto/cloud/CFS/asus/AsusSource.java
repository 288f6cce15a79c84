// The ASUS WebStorage media source (/asus) of the other version's cloud list.
package com.teltario.ephoto.cloud.CFS.asus;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSSource;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

public class AsusSource extends CFSSource {

    public AsusSource(EPhotoApp application) {
        super("asus", application);
    }

    @Override
    protected MediaObject newAlbumSet(Path path) {
        // One class serves all three set paths; AsusAlbumSet reads image, video or all from the
        // path it is given.
        return new AsusAlbumSet(path, mApplication);
    }

    @Override
    protected MediaObject newAlbum(Path path, AlbumEntry entry, int type) {
        return new AsusAlbum(path, mApplication, entry, type);
    }

    @Override
    protected MediaObject newImage(Path path, PhotoEntry entry) {
        return new AsusImage(path, mApplication, entry);
    }
}
