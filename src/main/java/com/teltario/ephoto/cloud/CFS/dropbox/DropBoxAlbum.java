// A Dropbox folder.
package com.teltario.ephoto.cloud.CFS.dropbox;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbum;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;

/**
 * Ties one Dropbox folder row to the shared CFSAlbum logic. The constructor hands the base the
 * code 3, which DropBoxAlbumSet and DropBoxImage also pass, plus the DropBoxImage item root, and
 * newItem turns each photo row into a DropBoxImage.
 */
public class DropBoxAlbum extends CFSAlbum {

    public DropBoxAlbum(Path path, EPhotoApp application, AlbumEntry entry, int type) {
        super(path, application, entry, type, 3, DropBoxImage.ITEM_PATH);
    }

    @Override
    protected MediaItem newItem(Path path, PhotoEntry entry) {
        return new DropBoxImage(path, mApplication, entry);
    }
}
