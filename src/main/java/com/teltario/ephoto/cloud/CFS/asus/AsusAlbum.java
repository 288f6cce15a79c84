// A ASUS WebStorage folder.
package com.teltario.ephoto.cloud.CFS.asus;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbum;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;

public class AsusAlbum extends CFSAlbum {

    public AsusAlbum(Path path, EPhotoApp application, AlbumEntry entry, int type) {
        // AsusImage.ITEM_PATH is "/asus/item", the prefix AsusSource registers for items, and 0 is
        // the same value AsusImage and AsusAlbumSet pass as their source.
        super(path, application, entry, type, 0, AsusImage.ITEM_PATH);
    }

    @Override
    protected MediaItem newItem(Path path, PhotoEntry entry) {
        return new AsusImage(path, mApplication, entry);
    }
}
