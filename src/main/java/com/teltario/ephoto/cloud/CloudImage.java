// A photo or video of a cloud album, backed by a PhotoEntry row.
package com.teltario.ephoto.cloud;

import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;

public abstract class CloudImage extends MediaItem {
    public CloudImage(Path path, long version) {
        super(path, version);
    }

    public abstract PhotoEntry getPhotoEntry();

    public abstract long getAlbumId();
}
