// A Google Drive folder.
package com.teltario.ephoto.cloud.CFS.googledrive;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbum;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;

/**
 * Ties one Google Drive folder row to the shared CFSAlbum logic. The constructor hands the base
 * the code 7, which GoogleDriveAlbumSet and GoogleDriveImage also pass, plus the GoogleDriveImage
 * item root, and newItem turns each photo row into a GoogleDriveImage.
 */
public class GoogleDriveAlbum extends CFSAlbum {

    public GoogleDriveAlbum(Path path, EPhotoApp application, AlbumEntry entry, int type) {
        super(path, application, entry, type, 7, GoogleDriveImage.ITEM_PATH);
    }

    @Override
    protected MediaItem newItem(Path path, PhotoEntry entry) {
        return new GoogleDriveImage(path, mApplication, entry);
    }
}
