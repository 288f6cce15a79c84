// The HomeBox folders: CFS folder rows with cloud_type=4.
package com.teltario.ephoto.cloud.CFS.homebox;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbumSet;
import com.teltario.ephoto.cloud.CFS.CFSScheme;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;

public class HomeBoxAlbumSet extends CFSAlbumSet {

    public HomeBoxAlbumSet(Path path, EPhotoApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
        mNotifier = new ChangeNotifier(this, CFSScheme.FOLDER_URI, application);
        mCoverNotifier = new ChangeNotifier(this, CFSScheme.FILE_URI, application);
        mType = getTypeFromPath(path);
        mName = application.getResources().getString(R.string.home_cloud_name);
    }

    @Override
    protected MediaSet newAlbum(Path path, AlbumEntry entry) {
        return new HomeBoxAlbum(path, mApplication, entry, mType);
    }

    @Override
    public long reload() {
        return reloadAlbums(4);
    }

    @Override
    public Future<Integer> requestSync(MediaSet.SyncListener listener) {
        return requestCloudSync(6, listener);
    }
}
