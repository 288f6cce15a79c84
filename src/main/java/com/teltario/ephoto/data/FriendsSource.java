// Resolves /friends paths: /friends/all/<user id> is a friend's album set, /friends/all/<user id>/<aid>
// one of the friend's albums and /friends/item/<object id> a photo, all read from the social app.
package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.friends.album.FriendsAlbum;
import com.teltario.ephoto.friends.album.FriendsAlbumSet;
import com.teltario.ephoto.friends.album.FriendsImage;
import com.teltario.ephoto.friends.album.FriendsPhotoEntry;

public class FriendsSource extends MediaSource {
    private static final int FRIENDS_ALBUMSET = 0;
    private static final int FRIENDS_ALBUM = 1;
    private static final int FRIENDS_ITEM = 2;

    private final EPhotoApp mApplication;
    private final PathMatcher mMatcher;

    public FriendsSource(EPhotoApp application) {
        super("friends");
        mApplication = application;
        mMatcher = new PathMatcher();
        // The all, image and video roots share one match code; each yields a FriendsAlbumSet built
        // from the full path and the long in the first wildcard.
        mMatcher.add("/friends/all/*", FRIENDS_ALBUMSET);
        mMatcher.add("/friends/image/*", FRIENDS_ALBUMSET);
        mMatcher.add("/friends/video/*", FRIENDS_ALBUMSET);
        // Two wildcards, e.g. /friends/all/12/34: variable 1 (34) selects the album, and the user
        // id in variable 0 reaches it only through the path.
        mMatcher.add("/friends/all/*/*", FRIENDS_ALBUM);
        mMatcher.add("/friends/item/*", FRIENDS_ITEM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
            case FRIENDS_ALBUMSET:
                return new FriendsAlbumSet(path, mApplication, mMatcher.getLongVar(0));
            case FRIENDS_ALBUM:
                return FriendsAlbum.find(path, mApplication, mMatcher.getLongVar(1), 6);
            case FRIENDS_ITEM: {
                // The photo is looked up by the id from the path; no entry gives null rather than
                // the exception an unmatched path gets.
                FriendsPhotoEntry entry = FriendsAlbum.getPhotoEntry(
                        mApplication.getContentResolver(), mMatcher.getLongVar(0));
                return entry == null ? null : new FriendsImage(path, mApplication, entry);
            }
            default:
                throw new RuntimeException("bad path: " + path);
        }
    }
}
