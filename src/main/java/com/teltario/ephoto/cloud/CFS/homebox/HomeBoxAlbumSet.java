// The HomeBox folders: CFS folder rows with cloud_type=4.
package com.teltario.ephoto.cloud.CFS.homebox;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbumSet;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;

/**
 * Lists the HomeBox folders through CFSAlbumSet, titled by R.string.home_cloud_name. The
 * constructor passes 4 and then 6, the code HomeBoxAlbum and HomeBoxImage share, and newAlbum
 * wraps each folder row in a HomeBoxAlbum.
 */
public class HomeBoxAlbumSet extends CFSAlbumSet {

    public HomeBoxAlbumSet(Path path, EPhotoApp application) {
        super(path, application, R.string.home_cloud_name, 4, 6);
    }

    @Override
    protected MediaSet newAlbum(Path path, AlbumEntry entry) {
        // Every folder built here gets the set's own mType rather than a value from the row.
        return new HomeBoxAlbum(path, mApplication, entry, mType);
    }
}
