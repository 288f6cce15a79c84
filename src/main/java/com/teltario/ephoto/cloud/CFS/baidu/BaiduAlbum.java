// A Baidu folder.
package com.teltario.ephoto.cloud.CFS.baidu;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbum;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;

public class BaiduAlbum extends CFSAlbum {

    public BaiduAlbum(Path path, EPhotoApp application, AlbumEntry entry, int type) {
        // BaiduImage.ITEM_PATH is "/baidu/item", the prefix BaiduSource registers for items, and 8
        // is the same value BaiduImage and BaiduAlbumSet pass as their source.
        super(path, application, entry, type, 8, BaiduImage.ITEM_PATH);
    }

    @Override
    protected MediaItem newItem(Path path, PhotoEntry entry) {
        return new BaiduImage(path, mApplication, entry);
    }
}
