// A ASUS WebStorage folder.
package com.teltario.ephoto.cloud.CFS.asus;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbum;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;

public class AsusAlbum extends CFSAlbum {

    public AsusAlbum(Path path, EPhotoApp application, AlbumEntry entry, int type) {
        super(path, application, entry, type);
    }

    /** Null when no folder row has the id. */
    public static AsusAlbum find(Path path, EPhotoApp application, long id, int type) {
        AlbumEntry entry = AsusAlbumSet.getAlbumData(application.getContentResolver(), id);
        return entry == null ? null : new AsusAlbum(path, application, entry, type);
    }

    @Override
    protected Path getItemPath() {
        return AsusImage.ITEM_PATH;
    }

    @Override
    protected MediaItem newItem(Path path, PhotoEntry entry) {
        return new AsusImage(path, mApplication, entry);
    }

    @Override
    public Future<Integer> requestSync(MediaSet.SyncListener listener) {
        return requestFolderSync(0, listener);
    }
}
