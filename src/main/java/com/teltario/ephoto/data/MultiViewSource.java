package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.place.fragment.PlaceFragment;
import com.teltario.ephoto.util.Log;

public class MultiViewSource extends MediaSource {
    private static String TAG = "MultiViewSource";

    private static final int MULTI_VIEW = 0;

    PathMatcher mMatcher;
    EPhotoApp mApplication;

    protected MultiViewSource(EPhotoApp application) {
        super("multi-view");

        mApplication = application;
        mMatcher = new PathMatcher();

        mMatcher.add("/multi-view/*", MULTI_VIEW);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        if (PlaceFragment.DEBUG) {
            Log.d(TAG, "createMediaObject " + path);
        }
        switch (mMatcher.match(path)) {
            case MULTI_VIEW:
                // A new album object is constructed on every matching call.
                return new MultiViewAlbum(path, mApplication);
            default:
                throw new RuntimeException("bad path: " + path);
        }
    }
}
