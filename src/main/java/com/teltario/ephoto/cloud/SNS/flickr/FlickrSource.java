// The Flickr media source (/flickr) of the other version's cloud list.
package com.teltario.ephoto.cloud.SNS.flickr;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.SNS.SNSSource;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

/**
 * Only wires the shared SNSSource logic to the Flickr album set, album and image classes; the
 * number 5 passed to super is passed again to FlickrAlbum.find, so the two must stay equal if
 * either changes.
 */
public class FlickrSource extends SNSSource {

    public FlickrSource(EPhotoApp application) {
        super("flickr", 5, application);
    }

    public static long getFlickrId(MediaObject image) {
        // getId is inherited from SNSSource, and this only exposes it under a Flickr name.
        return getId(image);
    }

    @Override
    protected MediaObject newAlbumSet(Path path, String userId) {
        return new FlickrAlbumSet(path, userId, mApplication);
    }

    @Override
    protected MediaObject findAlbum(Path path, long id, String accountName) {
        // accountName is forwarded unchanged, so album lookup can be scoped to the account that
        // SNSSource resolved.
        return FlickrAlbum.find(path, mApplication, id, 5, accountName);
    }

    @Override
    protected MediaObject findImage(Path path, long id) {
        return FlickrImage.find(path, mApplication, id);
    }
}
