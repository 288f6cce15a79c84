// A HomeBox photo or video; items live under /homebox/item, keyed by CFS file id.
package com.teltario.ephoto.cloud.CFS.homebox;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CFS.CFSCloudImage;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.Path;

public class HomeBoxImage extends CFSCloudImage {
    public static final Path ITEM_PATH = Path.fromString("/homebox/item");

    public HomeBoxImage(Path path, EPhotoApp application, PhotoEntry entry) {
        super(path, application, entry, 6);
    }
}
