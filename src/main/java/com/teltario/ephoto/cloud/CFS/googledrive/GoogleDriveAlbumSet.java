// The Google Drive folders: CFS folder rows with cloud_type=5.
package com.teltario.ephoto.cloud.CFS.googledrive;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbumSet;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;

/**
 * Lists the Google Drive folders through CFSAlbumSet, titled by R.string.cloud_google_drive. The
 * constructor passes 5 and then 7, the code GoogleDriveAlbum and GoogleDriveImage share, and
 * newAlbum wraps each folder row in a GoogleDriveAlbum.
 */
public class GoogleDriveAlbumSet extends CFSAlbumSet {

    public GoogleDriveAlbumSet(Path path, EPhotoApp application) {
        super(path, application, R.string.cloud_google_drive, 5, 7);
    }

    @Override
    protected MediaSet newAlbum(Path path, AlbumEntry entry) {
        // Every folder built here gets the set's own mType rather than a value from the row.
        return new GoogleDriveAlbum(path, mApplication, entry, mType);
    }
}
