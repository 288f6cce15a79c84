// The Baidu media source (/baidu) of the other version's cloud list.
package com.teltario.ephoto.cloud.CFS.baidu;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CFS.CFSSource;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

public class BaiduSource extends CFSSource {

    public BaiduSource(EPhotoApp application) {
        super("baidu", application);
    }

    @Override
    protected MediaObject newAlbumSet(Path path) {
        return new BaiduAlbumSet(path, mApplication);
    }

    @Override
    protected MediaObject findAlbum(Path path, long id, int type) {
        return BaiduAlbum.find(path, mApplication, id, type);
    }

    @Override
    protected MediaObject findImage(Path path, long id) {
        return BaiduImage.find(path, mApplication, id);
    }
}
