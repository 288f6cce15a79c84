// The Facebook media source (/facebook) of the other version's cloud list.
package com.teltario.ephoto.cloud.SNS.facebook;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.SNS.SNSSource;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

/**
 * Binds the shared social network source to the prefix facebook and web source 1, and hands each
 * object kind to the Facebook classes.
 */
public class FacebookSource extends SNSSource {

    public FacebookSource(EPhotoApp application) {
        super("facebook", 1, application);
    }

    public static long getFacebookId(MediaObject image) {
        // This only delegates to the inherited getId.
        return getId(image);
    }

    @Override
    protected MediaObject newAlbumSet(Path path, String userId) {
        return new FacebookAlbumSet(path, userId, mApplication);
    }

    @Override
    protected MediaObject findAlbum(Path path, long id, String accountName) {
        // The result may be null, so callers of createMediaObject must handle a missing album or
        // image row.
        return FacebookAlbum.find(path, mApplication, id, 1, accountName);
    }

    @Override
    protected MediaObject findImage(Path path, long id) {
        return FacebookImage.find(path, mApplication, id);
    }
}
