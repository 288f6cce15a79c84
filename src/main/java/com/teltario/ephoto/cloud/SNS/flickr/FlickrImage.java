// A Flickr photo; items live under /flickr/item, keyed by media row _id.
package com.teltario.ephoto.cloud.SNS.flickr;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.SNS.SNSCloudImage;
import com.teltario.ephoto.cloud.SNS.SNSPhotoEntry;
import com.teltario.ephoto.data.Path;

public class FlickrImage extends SNSCloudImage {
    public static final Path ITEM_PATH = Path.fromString("/flickr/item");

    public FlickrImage(Path path, EPhotoApp application, SNSPhotoEntry entry) {
        super(path, application, entry, 5);
    }

    /** Null when no media row has the id. */
    public static FlickrImage find(Path path, EPhotoApp application, long id) {
        SNSPhotoEntry entry = FlickrAlbum.getPhotoEntry(application.getContentResolver(), id);
        return entry == null ? null : new FlickrImage(path, application, entry);
    }
}
