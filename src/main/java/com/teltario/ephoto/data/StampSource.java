package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;

/**
 * Where the favourite and tag albums live: "/cluster/<all sources>/stamp/<name>", built by
 * ClusterSource as StampAlbumSet and StampAlbum. The tag album of tag "x" is the prefix plus "x",
 * which is also its key in the album cover table. This source serves "/stamp/tag/*": the stamp
 * albums as one set, which the home page's tag tile watches for changes.
 */
public final class StampSource extends MediaSource {
    public static final String TAG_ALBUM_PATH_PREFIX =
            "/cluster/{/combo/{/mtp,/local/all,/picasa/all,/asus/all,/dropbox/all,/facebook/all,/skydrive/all}}/stamp/";

    private final EPhotoApp mApplication;

    public StampSource(EPhotoApp application) {
        super("stamp");
        mApplication = application;
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        if (!"/stamp/tag/*".equals(path.toString())) return null;
        return new StampAlbumSet(path, mApplication, null, true);
    }
}
