// The Baidu folders: CFS folder rows with cloud_type=6.
package com.teltario.ephoto.cloud.CFS.baidu;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbumSet;
import com.teltario.ephoto.cloud.CFS.CFSScheme;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;

public class BaiduAlbumSet extends CFSAlbumSet {

    public BaiduAlbumSet(Path path, EPhotoApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
        mNotifier = new ChangeNotifier(this, CFSScheme.FOLDER_URI, application);
        mCoverNotifier = new ChangeNotifier(this, CFSScheme.FILE_URI, application);
        mType = getTypeFromPath(path);
        mName = application.getResources().getString(R.string.cloud_baidu);
    }

    @Override
    protected MediaSet newAlbum(Path path, AlbumEntry entry) {
        return new BaiduAlbum(path, mApplication, entry, mType);
    }

    @Override
    public long reload() {
        return reloadAlbums(6);
    }

    @Override
    public Future<Integer> requestSync(MediaSet.SyncListener listener) {
        return requestCloudSync(8, listener);
    }
}
