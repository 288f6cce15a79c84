// A Facebook photo; items live under /facebook/item, keyed by media row _id.
package com.teltario.ephoto.cloud.SNS.facebook;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.SNS.SNSCloudImage;
import com.teltario.ephoto.cloud.SNS.SNSPhotoEntry;
import com.teltario.ephoto.data.Path;

public class FacebookImage extends SNSCloudImage {
    public static final Path ITEM_PATH = Path.fromString("/facebook/item");

    public FacebookImage(Path path, EPhotoApp application, SNSPhotoEntry entry) {
        super(path, application, entry, 1);
    }

    /** Null when no media row has the id. */
    public static FacebookImage find(Path path, EPhotoApp application, long id) {
        SNSPhotoEntry entry = FacebookAlbum.getPhotoEntry(application.getContentResolver(), id);
        return entry == null ? null : new FacebookImage(path, application, entry);
    }
}
