package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;

/**
 * The people source: "/people/album" is the set of people albums (PeopleAlbumSet),
 * "/people/album/<contact id>" one contact's album (FaceAlbum) and "/people/unnamed" the album
 * of the photos whose faces are not tagged with a contact yet.
 */
public class PeopleSource extends MediaSource {
    public static final String TAG_ALBUM_PATH_PREFIX = "/people/album/";
    public static final String UNNAMED_ALBUM_PATH = "/people/unnamed";

    private static final int PEOPLE_ALBUM_SET = 0;
    private static final int FACE_ALBUM = 1;
    private static final int UNNAMED_ALBUM = 2;

    private final EPhotoApp mApplication;
    private final PathMatcher mMatcher;

    public PeopleSource(EPhotoApp application) {
        super("people");
        mApplication = application;
        mMatcher = new PathMatcher();
        mMatcher.add("/people/album", PEOPLE_ALBUM_SET);
        mMatcher.add("/people/album/*", FACE_ALBUM);
        mMatcher.add(UNNAMED_ALBUM_PATH, UNNAMED_ALBUM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
            case PEOPLE_ALBUM_SET:
                return new PeopleAlbumSet(path, mApplication);
            case FACE_ALBUM:
                return new FaceAlbum(path, mApplication);
            case UNNAMED_ALBUM:
                return new PeopleAlbum(path, mApplication.getDataManager(), mApplication,
                        PeopleAlbum.TYPE_UNNAMED);
        }
        throw new RuntimeException("bad path: " + path);
    }
}
