// A ASUS WebStorage photo or video; items live under /asus/item, keyed by CFS file id.
package com.teltario.ephoto.cloud.CFS.asus;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CFS.CFSCloudImage;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.Path;

public class AsusImage extends CFSCloudImage {
    public static final Path ITEM_PATH = Path.fromString("/asus/item");

    public AsusImage(Path path, EPhotoApp application, PhotoEntry entry) {
        super(path, application, entry, 0);
    }
}
