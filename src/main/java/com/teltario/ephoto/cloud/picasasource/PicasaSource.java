// Media source of the /picasa paths: album sets, albums and items read from the companion's
// Picasa provider.
package com.teltario.ephoto.cloud.picasasource;

import android.app.Dialog;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.teltario.ephoto.app.EPhoto;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.picasa.PicasaConstantValue;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSource;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.data.PathMatcher;

public class PicasaSource extends MediaSource {
    /**
     * Parent of the paths getDefaultSetOf builds: an image's default set is /picasa/all/<albumId>.
     */
    public static final Path ALBUM_PATH = Path.fromString("/picasa/all");

    private static final int PICASA_ALBUMSET = 0;
    private static final int PICASA_ALBUM = 1;
    private static final int PICASA_IMAGE_ALBUM = 2;
    private static final int PICASA_VIDEO_ALBUM = 3;
    private static final int PICASA_ITEM = 4;
    private static final int IMAGE_MEDIA_ID = 1;

    private final EPhotoApp mApplication;
    private final PathMatcher mMatcher;
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public PicasaSource(EPhotoApp application) {
        super("picasa");
        mApplication = application;
        mMatcher = new PathMatcher();
        // The three set paths share one code, so each builds a PicasaAlbumSet; the path itself is
        // passed on unchanged.
        mMatcher.add("/picasa/all", PICASA_ALBUMSET);
        mMatcher.add("/picasa/image", PICASA_ALBUMSET);
        mMatcher.add("/picasa/video", PICASA_ALBUMSET);
        // The * segment is read back with getLongVar(0) in createMediaObject, so album and item
        // paths carry a numeric id in that position.
        mMatcher.add("/picasa/all/*", PICASA_ALBUM);
        mMatcher.add("/picasa/image/*", PICASA_IMAGE_ALBUM);
        mMatcher.add("/picasa/video/*", PICASA_VIDEO_ALBUM);
        mMatcher.add("/picasa/item/*", PICASA_ITEM);

        // Both the companion's photos/<id> URIs and this app's own picasa/item/<id> URIs map to
        // the same code. The # wildcard matches only a numeric segment.
        mUriMatcher.addURI(PicasaConstantValue.AUTHORITY, "photos/#", IMAGE_MEDIA_ID);
        mUriMatcher.addURI("com.teltario.ephoto.provider", "picasa/item/#", IMAGE_MEDIA_ID);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
            case PICASA_ALBUMSET:
                return new PicasaAlbumSet(path, mApplication);
            case PICASA_ALBUM:
                // The /all, /image and /video album paths differ only in the number passed here:
                // 6, 2 and 4 respectively.
                return PicasaAlbum.find(path, mApplication, mMatcher.getLongVar(0), 6);
            case PICASA_IMAGE_ALBUM:
                return PicasaAlbum.find(path, mApplication, mMatcher.getLongVar(0), 2);
            case PICASA_VIDEO_ALBUM:
                return PicasaAlbum.find(path, mApplication, mMatcher.getLongVar(0), 4);
            case PICASA_ITEM:
                return PicasaImage.find(path, mApplication, mMatcher.getLongVar(0));
            default:
                // A path matching none of the patterns, such as /picasa/other, throws rather than
                // returning null.
                throw new RuntimeException("bad path: " + path);
        }
    }

    @Override
    public Path findPathByUri(Uri uri) {
        if (mUriMatcher.match(uri) == IMAGE_MEDIA_ID) {
            // A companion URI ending in photos/42 becomes the ITEM_PATH child "42". An
            // app-provider URI such as picasa/item/42 has its URI path turned straight into a
            // Path.
            if (PicasaConstantValue.AUTHORITY.equals(uri.getAuthority())) {
                return PicasaImage.ITEM_PATH.getChild(uri.getLastPathSegment());
            }
            return Path.fromString(uri.getPath());
        }
        // Any other URI, including one with a non-numeric id, yields null.
        return null;
    }

    @Override
    public Path getDefaultSetOf(Path item) {
        // The item goes through the DataManager. Only a PicasaImage gives a set; any other object,
        // or null, gives null.
        MediaObject object = mApplication.getDataManager().getMediaObject(item);
        if (object instanceof PicasaImage) {
            return ALBUM_PATH.getChild(((PicasaImage) object).getAlbumId());
        }
        return null;
    }

    @Override
    public long getTotalUsedCacheSize() {
        // Both cache sizes are PicasaAlbumSet statics read through the app's content resolver.
        return PicasaAlbumSet.getTotalUsedCacheSize(mApplication.getContentResolver());
    }

    @Override
    public long getTotalTargetCacheSize() {
        return PicasaAlbumSet.getTotalTargetCacheSize(mApplication.getContentResolver());
    }

    public static void initialize(Context context) {
        // Nothing to set up: the companion app owns the Picasa provider.
    }

    public static Dialog getVersionCheckDialog(EPhoto activity) {
        return null;
    }
}
