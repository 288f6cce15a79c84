// A SkyDrive photo or video; items live under /skydrive/item, keyed by CFS file id.
package com.teltario.ephoto.cloud.CFS.skydrive;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CFS.CFSCloudImage;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.Path;

public class SkyDriveImage extends CFSCloudImage {
    public static final Path ITEM_PATH = Path.fromString("/skydrive/item");

    public SkyDriveImage(Path path, EPhotoApp application, PhotoEntry entry) {
        super(path, application, entry, 4);
    }
}
