// A HomeBox folder.
package com.teltario.ephoto.cloud.CFS.homebox;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbum;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;

/**
 * Ties one HomeBox folder row to the shared CFSAlbum logic. The constructor hands the base the
 * code 6, which HomeBoxAlbumSet and HomeBoxImage also pass, plus the HomeBoxImage item root, and
 * newItem turns each photo row into a HomeBoxImage.
 */
public class HomeBoxAlbum extends CFSAlbum {

    public HomeBoxAlbum(Path path, EPhotoApp application, AlbumEntry entry, int type) {
        super(path, application, entry, type, 6, HomeBoxImage.ITEM_PATH);
    }

    @Override
    protected MediaItem newItem(Path path, PhotoEntry entry) {
        return new HomeBoxImage(path, mApplication, entry);
    }
}
