/*
 * Builds the filtered sets behind filter paths. The constructor registers a single pattern with a
 * PathMatcher. createMediaObject matches each path against it, reads the media type and the base
 * set's name from its two wildcards, resolves that name through the application's DataManager and
 * wraps the result in a FilterSet. A path that matches no pattern throws.
 */
package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;

/**
 * Serves "/filter/mediatype/<type>/<base set>": the base set with only the items of a media type
 * (2 images, 4 videos).
 */
class FilterSource extends MediaSource {
    @SuppressWarnings("unused")
    private static final String TAG = "FilterSource";
    private static final int FILTER_BY_MEDIATYPE = 0;

    private EPhotoApp mApplication;
    private PathMatcher mMatcher;

    public FilterSource(EPhotoApp application) {
        super("filter");
        mApplication = application;
        mMatcher = new PathMatcher();
        mMatcher.add("/filter/mediatype/*/*", FILTER_BY_MEDIATYPE);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        int matchType = mMatcher.match(path);
        DataManager dataManager = mApplication.getDataManager();
        switch (matchType) {
            case FILTER_BY_MEDIATYPE: {
                int mediaType = mMatcher.getIntVar(0);
                String setsName = mMatcher.getVar(1);
                // Only the first set parsed from the string becomes the base; any further sets are
                // ignored.
                MediaSet[] sets = dataManager.getMediaSetsFromString(setsName);
                return new FilterSet(path, dataManager, sets[0], mediaType);
            }
            default:
                throw new RuntimeException("bad path: " + path);
        }
    }
}
