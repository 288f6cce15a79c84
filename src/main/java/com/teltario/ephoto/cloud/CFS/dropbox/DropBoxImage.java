// A Dropbox photo or video; items live under /dropbox/item, keyed by CFS file id.
package com.teltario.ephoto.cloud.CFS.dropbox;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CFS.CFSCloudImage;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.Path;

public class DropBoxImage extends CFSCloudImage {
    public static final Path ITEM_PATH = Path.fromString("/dropbox/item");

    public DropBoxImage(Path path, EPhotoApp application, PhotoEntry entry) {
        super(path, application, entry, 3);
    }
}
