// A SkyDrive folder.
package com.teltario.ephoto.cloud.CFS.skydrive;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbum;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;

/**
 * Ties one SkyDrive folder row to the shared CFSAlbum logic. The constructor hands the base the
 * code 4, which SkyDriveAlbumSet and SkyDriveImage also pass, plus the SkyDriveImage item root,
 * and newItem turns each photo row into a SkyDriveImage.
 */
public class SkyDriveAlbum extends CFSAlbum {

    public SkyDriveAlbum(Path path, EPhotoApp application, AlbumEntry entry, int type) {
        super(path, application, entry, type, 4, SkyDriveImage.ITEM_PATH);
    }

    @Override
    protected MediaItem newItem(Path path, PhotoEntry entry) {
        return new SkyDriveImage(path, mApplication, entry);
    }
}
