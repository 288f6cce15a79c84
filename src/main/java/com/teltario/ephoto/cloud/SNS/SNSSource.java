// Base of the social network sources: /<network>/all/<user id> album sets, their albums
// /<network>/all/<user id>/<album row id>, and /<network>/item/<media row id> items.
package com.teltario.ephoto.cloud.SNS;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CloudSource;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

/**
 * Maps paths to objects. The constructor registers three patterns under the prefix, and
 * createMediaObject dispatches on the match to the subclass factories.
 */
public abstract class SNSSource extends CloudSource {
    private static final int SNS_ALBUMSET = 0;
    private static final int SNS_ALBUM = 1;
    private static final int SNS_ITEM = 2;

    /** The web source code (1 Facebook, 2 Picasa, 5 Flickr). */
    private final int mWebSource;

    protected SNSSource(String prefix, int webSource, EPhotoApp application) {
        super(prefix, application);
        mWebSource = webSource;
        // For example, /facebook/all/123 matches here with the user id "123" as variable 0.
        mMatcher.add("/" + prefix + "/all/*", SNS_ALBUMSET);
        // This pattern has two wildcards: /facebook/all/123/7 gives user "123" and album row 7.
        mMatcher.add("/" + prefix + "/all/*/*", SNS_ALBUM);
        // For example, /facebook/item/42 yields media row 42 as long variable 0.
        mMatcher.add("/" + prefix + "/item/*", SNS_ITEM);
    }

    protected abstract MediaObject newAlbumSet(Path path, String userId);

    protected abstract MediaObject findAlbum(Path path, long id, String accountName);

    protected abstract MediaObject findImage(Path path, long id);

    @Override
    public MediaObject createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
            case SNS_ALBUMSET:
                return newAlbumSet(path, mMatcher.getVar(0));
            case SNS_ALBUM:
                // The account name is resolved from the path's user id on every album lookup.
                String account = WebServiceStub.getAccountNameByUserId(mWebSource,
                        mMatcher.getVar(0), mApplication.getAndroidContext());
                return findAlbum(path, mMatcher.getLongVar(1), account);
            case SNS_ITEM:
                return findImage(path, mMatcher.getLongVar(0));
            default:
                // A path that matches none of the three patterns throws.
                throw new RuntimeException("bad path: " + path);
        }
    }
}
