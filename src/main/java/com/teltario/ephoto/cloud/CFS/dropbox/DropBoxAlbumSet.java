// The Dropbox folders: CFS folder rows with cloud_type=2.
package com.teltario.ephoto.cloud.CFS.dropbox;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbumSet;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;

/**
 * Lists the Dropbox folders through CFSAlbumSet, titled by R.string.dropbox. The constructor
 * passes 2 and then 3, the code DropBoxAlbum and DropBoxImage share, and newAlbum wraps each
 * folder row in a DropBoxAlbum.
 */
public class DropBoxAlbumSet extends CFSAlbumSet {

    public DropBoxAlbumSet(Path path, EPhotoApp application) {
        super(path, application, R.string.dropbox, 2, 3);
    }

    @Override
    protected MediaSet newAlbum(Path path, AlbumEntry entry) {
        // Every folder built here gets the set's own mType rather than a value from the row.
        return new DropBoxAlbum(path, mApplication, entry, mType);
    }
}
