// The Baidu media source (/baidu) of the other version's cloud list.
package com.teltario.ephoto.cloud.CFS.baidu;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSSource;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

public class BaiduSource extends CFSSource {

    public BaiduSource(EPhotoApp application) {
        super("baidu", application);
    }

    @Override
    protected MediaObject newAlbumSet(Path path) {
        // One class serves all three set paths; BaiduAlbumSet reads image, video or all from the
        // path it is given.
        return new BaiduAlbumSet(path, mApplication);
    }

    @Override
    protected MediaObject newAlbum(Path path, AlbumEntry entry, int type) {
        return new BaiduAlbum(path, mApplication, entry, type);
    }

    @Override
    protected MediaObject newImage(Path path, PhotoEntry entry) {
        return new BaiduImage(path, mApplication, entry);
    }
}
