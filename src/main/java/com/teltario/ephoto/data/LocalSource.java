/*
 * Maps "/local" paths and media store content URIs to media objects. createMediaObject matches a
 * path against the patterns registered in the constructor. It builds album sets, image or video
 * albums, single items, or merged albums, each assembled from the image and video albums of one
 * bucket fetched through the DataManager. findPathByUri goes the other way: from a content URI to
 * a path. For a files URI it queries the store to learn the media type. getDefaultSetOf gives the
 * merged album of an item's bucket.
 */
package com.teltario.ephoto.data;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.util.Log;

import java.util.Comparator;

/**
 * The media store's photos and videos under "/local": the album sets "/local/{image,video,all}",
 * the albums "/local/{image,video,all}/<bucket id>" and the items "/local/{image,video}/item/<id>".
 */
public class LocalSource extends MediaSource {
    private static final String TAG = "LocalSource";

    public static final String KEY_BUCKET_ID = "bucketId";

    /**
     * Match codes shared by the path matcher and the URI matcher; for URIs, LOCAL_ALL_ALBUM marks
     * a files URI, which resolves to an item, not an album.
     */
    private static final int LOCAL_IMAGE_ALBUMSET = 0;
    private static final int LOCAL_VIDEO_ALBUMSET = 1;
    private static final int LOCAL_IMAGE_ALBUM = 2;
    private static final int LOCAL_VIDEO_ALBUM = 3;
    private static final int LOCAL_IMAGE_ITEM = 4;
    private static final int LOCAL_VIDEO_ITEM = 5;
    private static final int LOCAL_ALL_ALBUMSET = 6;
    private static final int LOCAL_ALL_ALBUM = 7;

    /**
     * A URI that matches no pattern returns this code, which no case in findPathByUri handles, so
     * the result is null.
     */
    private static final int NO_MATCH = -1;

    private EPhotoApp mApplication;
    private PathMatcher mMatcher;
    private final UriMatcher mUriMatcher = new UriMatcher(NO_MATCH);

    /** Orders PathIds by the numeric id that ends their paths. */
    public static final Comparator<PathId> sIdComparator = new IdComparator();

    LocalSource(EPhotoApp context) {
        super("local");
        mApplication = context;
        mMatcher = new PathMatcher();
        mMatcher.add("/local/image", LOCAL_IMAGE_ALBUMSET);
        mMatcher.add("/local/video", LOCAL_VIDEO_ALBUMSET);
        mMatcher.add("/local/all", LOCAL_ALL_ALBUMSET);

        // The wildcard segment is read back with getIntVar(0) in createMediaObject as the bucket
        // id or item id.
        mMatcher.add("/local/image/*", LOCAL_IMAGE_ALBUM);
        mMatcher.add("/local/video/*", LOCAL_VIDEO_ALBUM);
        mMatcher.add("/local/all/*", LOCAL_ALL_ALBUM);
        mMatcher.add("/local/image/item/*", LOCAL_IMAGE_ITEM);
        mMatcher.add("/local/video/item/*", LOCAL_VIDEO_ITEM);

        // In UriMatcher, "#" matches one numeric path segment; the same codes as the path patterns
        // select the switch case in findPathByUri.
        mUriMatcher.addURI(MediaStore.AUTHORITY, "external/images/media/#", LOCAL_IMAGE_ITEM);
        mUriMatcher.addURI(MediaStore.AUTHORITY, "external/video/media/#", LOCAL_VIDEO_ITEM);
        mUriMatcher.addURI(MediaStore.AUTHORITY, "external/images/media", LOCAL_IMAGE_ALBUM);
        mUriMatcher.addURI(MediaStore.AUTHORITY, "external/video/media", LOCAL_VIDEO_ALBUM);
        mUriMatcher.addURI(MediaStore.AUTHORITY, "external/file/#", LOCAL_ALL_ALBUM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
            case LOCAL_ALL_ALBUMSET:
            case LOCAL_IMAGE_ALBUMSET:
            case LOCAL_VIDEO_ALBUMSET:
                return new LocalAlbumSet(path, mApplication);
            case LOCAL_IMAGE_ALBUM:
                // The boolean selects an image album here (true) and a video album in the next
                // case (false).
                return new LocalAlbum(path, mApplication, mMatcher.getIntVar(0), true);
            case LOCAL_VIDEO_ALBUM:
                return new LocalAlbum(path, mApplication, mMatcher.getIntVar(0), false);
            case LOCAL_ALL_ALBUM: {
                // The merged album wraps the image and video albums of this bucket, in that order,
                // so its name comes from the image album first.
                int bucketId = mMatcher.getIntVar(0);
                DataManager dataManager = mApplication.getDataManager();
                MediaSet imageSet = (MediaSet) dataManager.getMediaObject(
                        LocalAlbumSet.PATH_IMAGE.getChild(bucketId));
                MediaSet videoSet = (MediaSet) dataManager.getMediaObject(
                        LocalAlbumSet.PATH_VIDEO.getChild(bucketId));
                return new LocalMergeAlbum(path, new MediaSet[] {imageSet, videoSet}, bucketId);
            }
            case LOCAL_IMAGE_ITEM:
                return new LocalImage(path, mApplication, mMatcher.getIntVar(0));
            case LOCAL_VIDEO_ITEM:
                return new LocalVideo(path, mApplication, mMatcher.getIntVar(0));
            default:
                // Paths under "/local" that match none of the patterns end here.
                throw new RuntimeException("bad path: " + path);
        }
    }

    /**
     * content://media/external/images/media/42 gives "/local/image/item/42" (video likewise);
     * an album URI with a bucketId parameter gives the album; a files URI gives the item of
     * its media type.
     */
    @Override
    public Path findPathByUri(Uri uri) {
        try {
            switch (mUriMatcher.match(uri)) {
                case LOCAL_IMAGE_ITEM: {
                    long id = Long.parseLong(uri.getLastPathSegment());
                    // A negative id yields null instead of a path.
                    return id >= 0 ? LocalImage.ITEM_PATH.getChild(id) : null;
                }
                case LOCAL_VIDEO_ITEM: {
                    long id = Long.parseLong(uri.getLastPathSegment());
                    return id >= 0 ? LocalVideo.ITEM_PATH.getChild(id) : null;
                }
                case LOCAL_IMAGE_ALBUM: {
                    // An album URI without a bucketId query parameter yields null.
                    String bucketId = uri.getQueryParameter(KEY_BUCKET_ID);
                    return bucketId == null ? null
                            : LocalAlbumSet.PATH_IMAGE.getChild(Integer.parseInt(bucketId));
                }
                case LOCAL_VIDEO_ALBUM: {
                    String bucketId = uri.getQueryParameter(KEY_BUCKET_ID);
                    return bucketId == null ? null
                            : LocalAlbumSet.PATH_VIDEO.getChild(Integer.parseInt(bucketId));
                }
                case LOCAL_ALL_ALBUM:
                    return findPathByFileUri(uri);
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "uri: " + uri.toString(), e);
        }
        return null;
    }

    private Path findPathByFileUri(Uri uri) {
        long id = Long.parseLong(uri.getLastPathSegment());
        ContentResolver resolver = mApplication.getContentResolver();
        // Asks only for the MEDIA_TYPE column of the row whose _id equals the URI's last segment.
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                new String[] {MediaStore.Files.FileColumns.MEDIA_TYPE}, "_id=?",
                new String[] {String.valueOf(id)}, null);
        // A null cursor, or one with no row (the file is not in the store), yields null.
        if (cursor == null) return null;
        try {
            if (!cursor.moveToFirst()) return null;
            // Images and videos map to their item paths; any other media type yields null.
            switch (cursor.getInt(0)) {
                case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                    return LocalImage.ITEM_PATH.getChild(id);
                case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                    return LocalVideo.ITEM_PATH.getChild(id);
                default:
                    return null;
            }
        } finally {
            // The cursor is closed in finally, so it is closed on every return path inside the
            // try.
            cursor.close();
        }
    }

    /** The "/local/all/<bucket id>" album of a local item. */
    @Override
    public Path getDefaultSetOf(Path item) {
        // Items that are not LocalMediaItem, or unknown paths whose object is not one, give null.
        MediaObject object = mApplication.getDataManager().getMediaObject(item);
        if (object instanceof LocalMediaItem) {
            return LocalAlbumSet.PATH_ALL.getChild(((LocalMediaItem) object).getBucketId());
        }
        return null;
    }

    /**
     * Compares the path suffixes by length first and only then lexically, which orders decimal ids
     * without leading zeros numerically; e.g. "9" sorts before "10", though a plain string compare
     * would put "10" first.
     */
    private static class IdComparator implements Comparator<PathId> {
        @Override
        public int compare(PathId p1, PathId p2) {
            String s1 = p1.path.getSuffix();
            String s2 = p2.path.getSuffix();
            int len1 = s1.length();
            int len2 = s2.length();
            if (len1 < len2) {
                return -1;
            } else if (len1 > len2) {
                return 1;
            } else {
                return s1.compareTo(s2);
            }
        }
    }
}
