// The ASUS WebStorage folders: CFS folder rows with cloud_type=1.
package com.teltario.ephoto.cloud.CFS.asus;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbumSet;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;

public class AsusAlbumSet extends CFSAlbumSet {

    public AsusAlbumSet(Path path, EPhotoApp application) {
        // Syncs use source 0, the same value AsusAlbum and AsusImage pass; the display name comes
        // from the asus_webstorage string.
        super(path, application, R.string.asus_webstorage, 1, 0);
    }

    @Override
    protected MediaSet newAlbum(Path path, AlbumEntry entry) {
        // mType comes from this set's path, so an "/asus/image" set builds image-only albums, just
        // as CFSSource does for "/asus/image/<id>".
        return new AsusAlbum(path, mApplication, entry, mType);
    }
}
