// A Google Drive folder.
package com.teltario.ephoto.cloud.CFS.googledrive;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbum;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;

public class GoogleDriveAlbum extends CFSAlbum {

    public GoogleDriveAlbum(Path path, EPhotoApp application, AlbumEntry entry, int type) {
        super(path, application, entry, type);
    }

    /** Null when no folder row has the id. */
    public static GoogleDriveAlbum find(Path path, EPhotoApp application, long id, int type) {
        AlbumEntry entry = GoogleDriveAlbumSet.getAlbumData(application.getContentResolver(), id);
        return entry == null ? null : new GoogleDriveAlbum(path, application, entry, type);
    }

    @Override
    protected Path getItemPath() {
        return GoogleDriveImage.ITEM_PATH;
    }

    @Override
    protected MediaItem newItem(Path path, PhotoEntry entry) {
        return new GoogleDriveImage(path, mApplication, entry);
    }

    @Override
    public Future<Integer> requestSync(MediaSet.SyncListener listener) {
        return requestFolderSync(7, listener);
    }
}
