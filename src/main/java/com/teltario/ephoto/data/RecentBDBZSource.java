/*
 * Resolves "/buddybuzz/item/<id>" paths into BuddyBuzz image objects for the data layer.
 * createMediaObject matches the path, reads the trailing id as a long and passes it to
 * BuddyBuzzFacebookImage.find; any other path throws a RuntimeException.
 */
package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.facebook.BuddyBuzzFacebookImage;

/**
 * Media source that creates BuddyBuzz image objects for "/buddybuzz/item" paths.
 */
public class RecentBDBZSource extends MediaSource {
    private static final String TAG = "HomeSource";
    private EPhotoApp mApplication;
    private PathMatcher mMatcher;
    private static final int BUDDYBUZZ_ITEM = 0;

    /**
     * "/buddybuzz/item/*" is the only registered pattern, and it maps to BUDDYBUZZ_ITEM.
     */
    protected RecentBDBZSource(EPhotoApp application) {
        super("buddybuzz");
        mApplication = application;
        mMatcher = new PathMatcher();
        mMatcher.add("/buddybuzz/item/*", BUDDYBUZZ_ITEM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        MediaObject result = null;
        int type = mMatcher.match(path);
        switch (type) {
            case BUDDYBUZZ_ITEM: {
                // getLongVar(0) parses the wildcard segment, so "/buddybuzz/item/42" looks up id
                // 42.
                result = BuddyBuzzFacebookImage.find(path, mApplication, mMatcher.getLongVar(0));
            }

                break;
            default:
                throw new RuntimeException("HomeSource bad path: " + path);
        }
        return result;
    }
}
