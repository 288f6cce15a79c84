// A Dropbox folder.
package com.teltario.ephoto.cloud.CFS.dropbox;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbum;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;

public class DropBoxAlbum extends CFSAlbum {

    public DropBoxAlbum(Path path, EPhotoApp application, AlbumEntry entry, int type) {
        super(path, application, entry, type);
    }

    /** Null when no folder row has the id. */
    public static DropBoxAlbum find(Path path, EPhotoApp application, long id, int type) {
        AlbumEntry entry = DropBoxAlbumSet.getAlbumData(application.getContentResolver(), id);
        return entry == null ? null : new DropBoxAlbum(path, application, entry, type);
    }

    @Override
    protected Path getItemPath() {
        return DropBoxImage.ITEM_PATH;
    }

    @Override
    protected MediaItem newItem(Path path, PhotoEntry entry) {
        return new DropBoxImage(path, mApplication, entry);
    }

    @Override
    public Future<Integer> requestSync(MediaSet.SyncListener listener) {
        return requestFolderSync(3, listener);
    }
}
