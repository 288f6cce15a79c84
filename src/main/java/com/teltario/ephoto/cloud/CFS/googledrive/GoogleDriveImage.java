// A Google Drive photo or video; items live under /googledrive/item, keyed by CFS file id.
package com.teltario.ephoto.cloud.CFS.googledrive;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CFS.CFSCloudImage;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.Path;

public class GoogleDriveImage extends CFSCloudImage {
    public static final Path ITEM_PATH = Path.fromString("/googledrive/item");

    public GoogleDriveImage(Path path, EPhotoApp application, PhotoEntry entry) {
        super(path, application, entry, 7);
    }
}
