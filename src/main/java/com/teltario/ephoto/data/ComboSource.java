/*
 * Builds a ComboAlbumSet for a path under "/combo". The second path segment is handed to the
 * DataManager, which resolves it into the member sets.
 */
package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;

/** Serves "/combo/{/a,/b,...}": the album sets of the listed paths shown as one. */
class ComboSource extends MediaSource {
    private static final int COMBO_ALBUMSET = 0;
    private EPhotoApp mApplication;
    private PathMatcher mMatcher;

    public ComboSource(EPhotoApp application) {
        super("combo");
        mApplication = application;
        mMatcher = new PathMatcher();
        mMatcher.add("/combo/*", COMBO_ALBUMSET);
    }

    // The only path we accept is "/combo/{set1, set2, ...}".
    @Override
    public MediaObject createMediaObject(Path path) {
        String[] segments = path.split();
        // Paths with fewer than two segments, such as "/combo" alone, are rejected before
        // matching.
        if (segments.length < 2) {
            throw new RuntimeException("bad path: " + path);
        }

        DataManager dataManager = mApplication.getDataManager();
        switch (mMatcher.match(path)) {
            case COMBO_ALBUMSET:
                return new ComboAlbumSet(path, mApplication,
                        dataManager.getMediaSetsFromString(segments[1]));
        }
        // Any path the matcher does not map to COMBO_ALBUMSET also throws.
        throw new RuntimeException("bad path: " + path);
    }
}
