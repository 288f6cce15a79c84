// Serves "/place/<zoom>/<id,id,...>", the photos of a group tapped on the place map (PlaceAlbum).
package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;

/**
 * The first wildcard, the zoom level, is never read here, because PlaceAlbum takes its photo ids
 * from the path suffix alone.
 */
public class PlaceSource extends MediaSource {
    private static final int PLACE_ALBUM = 0;

    private final EPhotoApp mApplication;
    private final PathMatcher mMatcher;

    public PlaceSource(EPhotoApp application) {
        super("place");
        mApplication = application;
        mMatcher = new PathMatcher();
        mMatcher.add("/place/*/*", PLACE_ALBUM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
            case PLACE_ALBUM:
                return new PlaceAlbum(path, mApplication);
        }
        // A path the matcher does not map to PLACE_ALBUM ends in an unchecked exception rather
        // than a null object.
        throw new RuntimeException("bad path: " + path);
    }
}
