// A Baidu photo or video; items live under /baidu/item, keyed by CFS file id.
package com.teltario.ephoto.cloud.CFS.baidu;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CFS.CFSCloudImage;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.Path;

public class BaiduImage extends CFSCloudImage {
    public static final Path ITEM_PATH = Path.fromString("/baidu/item");

    public BaiduImage(Path path, EPhotoApp application, PhotoEntry entry) {
        super(path, application, entry, 8);
    }
}
