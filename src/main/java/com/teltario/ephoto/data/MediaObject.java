/*
 * Common base of media sets and items. Each object links itself to its Path on construction and
 * carries a data version, a bit mask of supported operations and a media type. The base reports no
 * operations and the unknown media type. The mutating, URI and cache methods throw
 * UnsupportedOperationException unless a subclass overrides them. nextVersionNumber hands out
 * increasing versions from one process-wide counter.
 */
package com.teltario.ephoto.data;

import android.net.Uri;

/**
 * Base of every media set and item: it has a Path (which points back to it), a data version, and
 * the operations it supports as bits (delete 1, rotate 2, share 4, crop 8, show on map 0x10,
 * set as 0x20, full image 0x40, play 0x80, edit 0x200, info 0x400, import 0x800).
 */
public abstract class MediaObject {
    @SuppressWarnings("unused")
    private static final String TAG = "MediaObject";
    /**
     * Below every number nextVersionNumber returns (the first is 1), so any assigned version
     * counts as newer.
     */
    public static final long INVALID_DATA_VERSION = -1;

    public static final int SUPPORT_DELETE = 1 << 0;
    public static final int SUPPORT_ROTATE = 1 << 1;
    public static final int SUPPORT_SHARE = 1 << 2;
    public static final int SUPPORT_CROP = 1 << 3;
    public static final int SUPPORT_SHOW_ON_MAP = 1 << 4;
    public static final int SUPPORT_SETAS = 1 << 5;
    public static final int SUPPORT_FULL_IMAGE = 1 << 6;
    public static final int SUPPORT_PLAY = 1 << 7;
    public static final int SUPPORT_EDIT = 1 << 9;
    public static final int SUPPORT_INFO = 1 << 10;
    public static final int SUPPORT_IMPORT = 1 << 11;

    public static final int MEDIA_TYPE_UNKNOWN = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_VIDEO = 4;
    /**
     * A mask, 2 | 4 = 6, that covers both images and videos.
     */
    public static final int MEDIA_TYPE_ALL = MEDIA_TYPE_IMAGE | MEDIA_TYPE_VIDEO;

    public static final int CACHE_FLAG_NO = 0;

    private static long sVersionSerial = 0;

    protected long mDataVersion;

    protected final Path mPath;

    public MediaObject(Path path, long version) {
        // Links the path back to this object, so the Path resolves to it from construction onward.
        path.setObject(this);
        mPath = path;
        mDataVersion = version;
    }

    public Path getPath() {
        return mPath;
    }

    public int getSupportedOperations() {
        return 0;
    }

    /**
     * Sets that support deletion override this and set SUPPORT_DELETE in their operations.
     */
    public void delete() {
        throw new UnsupportedOperationException();
    }

    public void rotate(int degrees) {
        throw new UnsupportedOperationException();
    }

    public Uri getContentUri() {
        throw new UnsupportedOperationException();
    }

    public Uri getPlayUri() {
        throw new UnsupportedOperationException();
    }

    public int getMediaType() {
        return MEDIA_TYPE_UNKNOWN;
    }

    public MediaDetails getDetails() {
        return new MediaDetails();
    }

    public long getDataVersion() {
        return mDataVersion;
    }

    public int getCacheFlag() {
        return CACHE_FLAG_NO;
    }

    public int getCacheStatus() {
        throw new UnsupportedOperationException();
    }

    public long getCacheSize() {
        throw new UnsupportedOperationException();
    }

    public void cache(int flag) {
        throw new UnsupportedOperationException();
    }

    /**
     * Synchronized so concurrent callers never get the same number; each call returns one more
     * than the last, starting at 1.
     */
    public static synchronized long nextVersionNumber() {
        return ++MediaObject.sVersionSerial;
    }
}
