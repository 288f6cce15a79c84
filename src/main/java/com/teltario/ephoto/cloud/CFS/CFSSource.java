// Base of the cloud-storage sources: /<cloud>/{all,image,video} sets, their folders, and
// /<cloud>/item/<file id> items, made by the factory methods each cloud overrides.
package com.teltario.ephoto.cloud.CFS;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CloudSource;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

public abstract class CFSSource extends CloudSource {
    /**
     * Match codes for the patterns registered in the constructor.
     */
    private static final int CFS_ALBUMSET = 0;
    private static final int CFS_ALBUM = 1;
    private static final int CFS_IMAGE_ALBUM = 2;
    private static final int CFS_VIDEO_ALBUM = 3;
    private static final int CFS_ITEM = 4;

    protected CFSSource(String prefix, EPhotoApp application) {
        super(prefix, application);
        String root = "/" + prefix;
        mMatcher.add(root + "/all", CFS_ALBUMSET);
        mMatcher.add(root + "/image", CFS_ALBUMSET);
        mMatcher.add(root + "/video", CFS_ALBUMSET);
        mMatcher.add(root + "/all/*", CFS_ALBUM);
        mMatcher.add(root + "/image/*", CFS_IMAGE_ALBUM);
        mMatcher.add(root + "/video/*", CFS_VIDEO_ALBUM);
        mMatcher.add(root + "/item/*", CFS_ITEM);
    }

    /**
     * These three factories are the only cloud-specific parts; createMediaObject chooses among
     * them by path.
     */
    protected abstract MediaObject newAlbumSet(Path path);

    protected abstract MediaObject newAlbum(Path path, AlbumEntry entry, int type);

    protected abstract MediaObject newImage(Path path, PhotoEntry entry);

    /** Null when no folder row has the id. */
    private MediaObject findAlbum(Path path, long id, int type) {
        AlbumEntry entry = CFSAlbumSet.getAlbumData(mApplication.getContentResolver(), id);
        return entry == null ? null : newAlbum(path, entry, type);
    }

    /** Null when no file row has the id. */
    private MediaObject findImage(Path path, long id) {
        PhotoEntry entry = CFSAlbum.findPhotoEntry(mApplication.getContentResolver(), id);
        return entry == null ? null : newImage(path, entry);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        // For example "/baidu/video/17" matches CFS_VIDEO_ALBUM, so folder row 17 is read and
        // passed to newAlbum with MEDIA_TYPE_VIDEO, and "/baidu/item/5" looks up file row 5. All
        // three set paths reach newAlbumSet, which tells them apart by the path itself.
        switch (mMatcher.match(path)) {
            case CFS_ALBUMSET:
                return newAlbumSet(path);
            case CFS_ALBUM:
                return findAlbum(path, mMatcher.getLongVar(0), MediaObject.MEDIA_TYPE_ALL);
            case CFS_IMAGE_ALBUM:
                return findAlbum(path, mMatcher.getLongVar(0), MediaObject.MEDIA_TYPE_IMAGE);
            case CFS_VIDEO_ALBUM:
                return findAlbum(path, mMatcher.getLongVar(0), MediaObject.MEDIA_TYPE_VIDEO);
            case CFS_ITEM:
                return findImage(path, mMatcher.getLongVar(0));
            default:
                // A path outside the registered patterns throws instead of returning null.
                throw new RuntimeException("bad path: " + path);
        }
    }
}
