// The SkyDrive folders: CFS folder rows with cloud_type=3.
package com.teltario.ephoto.cloud.CFS.skydrive;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbumSet;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;

/**
 * Lists the SkyDrive folders through CFSAlbumSet, titled by R.string.skydrive. The constructor
 * passes 3 and then 4, the code SkyDriveAlbum and SkyDriveImage share, and newAlbum wraps each
 * folder row in a SkyDriveAlbum.
 */
public class SkyDriveAlbumSet extends CFSAlbumSet {

    public SkyDriveAlbumSet(Path path, EPhotoApp application) {
        super(path, application, R.string.skydrive, 3, 4);
    }

    @Override
    protected MediaSet newAlbum(Path path, AlbumEntry entry) {
        // Every folder built here gets the set's own mType rather than a value from the row.
        return new SkyDriveAlbum(path, mApplication, entry, mType);
    }
}
