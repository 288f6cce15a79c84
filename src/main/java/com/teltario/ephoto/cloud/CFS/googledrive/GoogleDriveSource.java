// The Google Drive media source (/googledrive) of the other version's cloud list.
package com.teltario.ephoto.cloud.CFS.googledrive;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSSource;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

/**
 * Supplies the CFSSource base, under the prefix "googledrive", with one factory for each level of
 * the tree: the folder list, a single folder and a single item. Each factory only wraps the given
 * path and row in the Google Drive class of that level, sharing this source's application.
 */
public class GoogleDriveSource extends CFSSource {

    public GoogleDriveSource(EPhotoApp application) {
        super("googledrive", application);
    }

    @Override
    protected MediaObject newAlbumSet(Path path) {
        return new GoogleDriveAlbumSet(path, mApplication);
    }

    @Override
    protected MediaObject newAlbum(Path path, AlbumEntry entry, int type) {
        // Unlike GoogleDriveAlbumSet.newAlbum, the folder type comes from the caller, not from a
        // set's mType.
        return new GoogleDriveAlbum(path, mApplication, entry, type);
    }

    @Override
    protected MediaObject newImage(Path path, PhotoEntry entry) {
        return new GoogleDriveImage(path, mApplication, entry);
    }
}
