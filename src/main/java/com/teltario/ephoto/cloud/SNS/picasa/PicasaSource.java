// The Picasa media source (/picasa) of the other version's cloud list.
package com.teltario.ephoto.cloud.SNS.picasa;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.SNS.SNSSource;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

/**
 * Mirrors the Flickr source with the Picasa classes; the number 2 given to super is the same one
 * passed to PicasaAlbum.find, so keep both in step.
 */
public class PicasaSource extends SNSSource {

    public PicasaSource(EPhotoApp application) {
        super("picasa", 2, application);
    }

    public static long getPicasaId(MediaObject image) {
        // Delegates to the inherited getId; the only difference from the Flickr helper is the
        // name.
        return getId(image);
    }

    @Override
    protected MediaObject newAlbumSet(Path path, String userId) {
        return new PicasaAlbumSet(path, userId, mApplication);
    }

    @Override
    protected MediaObject findAlbum(Path path, long id, String accountName) {
        // accountName reaches PicasaAlbum.find unchanged, together with the same 2 passed to
        // super.
        return PicasaAlbum.find(path, mApplication, id, 2, accountName);
    }

    @Override
    protected MediaObject findImage(Path path, long id) {
        return PicasaImage.find(path, mApplication, id);
    }
}
