// The Baidu folders: CFS folder rows with cloud_type=6.
package com.teltario.ephoto.cloud.CFS.baidu;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbumSet;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;

public class BaiduAlbumSet extends CFSAlbumSet {

    public BaiduAlbumSet(Path path, EPhotoApp application) {
        // Syncs use source 8, the same value BaiduAlbum and BaiduImage pass; the display name
        // comes from the cloud_baidu string.
        super(path, application, R.string.cloud_baidu, 6, 8);
    }

    @Override
    protected MediaSet newAlbum(Path path, AlbumEntry entry) {
        // mType comes from this set's path, so a "/baidu/video" set builds video-only albums, just
        // as CFSSource does for "/baidu/video/<id>".
        return new BaiduAlbum(path, mApplication, entry, mType);
    }
}
