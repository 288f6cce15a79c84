/*
 * Maps "/facebook/..." paths to album sets, albums and items, and maps content provider URIs to
 * item paths. The PathMatcher picks the object type from the path prefix and passes the numeric
 * wildcard segment on as an id. mapMediaItems resolves large id lists in batches of 100 through
 * FacebookAlbum. The static methods are hooks that do nothing, return false or null, or throw
 * UnsupportedOperationException.
 */
package com.teltario.ephoto.cloud.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.UriMatcher;
import android.media.ExifInterface;
import android.net.Uri;

import com.teltario.ephoto.app.EPhoto;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.data.LocalSource;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.MediaSource;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.data.PathMatcher;

import java.util.ArrayList;
import java.util.Collections;

public class FacebookSource extends MediaSource {

    private static final String TAG = "FacebookSource";
    /**
     * Parent of each item's default album; album 7 becomes "/facebook/all/7", which matches the
     * FACEBOOK_ALBUM pattern.
     */
    public static final Path ALBUM_PATH = Path.fromString("/facebook/all");
    private static final int FACEBOOK_ALBUMSET = 0;
    private static final int FACEBOOK_ALBUM = 1;
    private static final int FACEBOOK_IMAGE_ALBUM = 2;
    private static final int FACEBOOK_VIDEO_ALBUM = 3;
    private static final int FACEBOOK_ITEM = 4;

    /**
     * Number of ids queried per FacebookAlbum.getMediaItemById call in mapMediaItems.
     */
    private static final int MAP_BATCH_COUNT = 100;

    /**
     * Recognises numeric item URIs under either provider authority; both map to IMAGE_MEDIA_ID.
     */
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int IMAGE_MEDIA_ID = 1;
    private EPhotoApp mApplication;
    private PathMatcher mMatcher;

    private static final int NO_MATCH = -1;
    private ContentProviderClient mClient;

    public FacebookSource(EPhotoApp application) {
        super("facebook");
        mApplication = application;
        mMatcher = new PathMatcher();
        // The three top-level paths all produce an album set, while the wildcard forms identify
        // one album or item by the numeric segment.
        mMatcher.add("/facebook/all", FACEBOOK_ALBUMSET);
        mMatcher.add("/facebook/image", FACEBOOK_ALBUMSET);
        mMatcher.add("/facebook/video", FACEBOOK_ALBUMSET);

        mMatcher.add("/facebook/all/*", FACEBOOK_ALBUM);
        mMatcher.add("/facebook/video/*", FACEBOOK_VIDEO_ALBUM);
        mMatcher.add("/facebook/image/*", FACEBOOK_IMAGE_ALBUM);
        mMatcher.add("/facebook/item/*", FACEBOOK_ITEM);

        // uri used to query the ContentProvider
        mUriMatcher.addURI("com.teltario.ephoto.facebook.contentprovider",
                "photos/#", IMAGE_MEDIA_ID);
        mUriMatcher.addURI("com.teltario.ephoto.provider",
                "facebook/item/#", IMAGE_MEDIA_ID);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        // getLongVar(0) reads the first wildcard segment captured by this match as a long. The
        // album cases differ only in the last argument passed to FacebookAlbum.find. An unmatched
        // path throws RuntimeException, and FacebookImage.find may return null for an unknown id.
        switch (mMatcher.match(path)) {
            case FACEBOOK_ALBUMSET:
                return new FacebookAlbumSet(path, mApplication);
            case FACEBOOK_ALBUM:
                return FacebookAlbum.find(path, mApplication, mMatcher.getLongVar(
                        0), 6);
            case FACEBOOK_VIDEO_ALBUM:
                return FacebookAlbum.find(path, mApplication, mMatcher.getLongVar(
                        0), 4);
            case FACEBOOK_IMAGE_ALBUM:
                return FacebookAlbum.find(path, mApplication, mMatcher.getLongVar(
                        0), 2);
            case FACEBOOK_ITEM:
                return FacebookImage.find(path, mApplication, mMatcher.getLongVar(
                        0));
            default:
                throw new RuntimeException("bad path: " + path);
        }
    }

    @Override
    public Path findPathByUri(Uri uri) {
        try {
            switch (mUriMatcher.match(uri)) {
                case IMAGE_MEDIA_ID:
                    // The numeric last segment of either URI becomes the id of an item path,
                    // e.g. "/facebook/item/42".
                    return FacebookImage.ITEM_PATH.getChild(uri.getLastPathSegment());
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "uri: " + uri.toString(), e);
        }
        return null;
    }


    @Override
    public Path getDefaultSetOf(Path item) {
        // Only items that resolve to a FacebookImage get a default set; any other object, or a
        // null lookup, yields null.
        MediaObject object = mApplication.getDataManager().getMediaObject(item);
        if (object instanceof FacebookImage) {
            FacebookImage localImage = (FacebookImage) object;
            return ALBUM_PATH.getChild(localImage.getAlbumId());
        }
        return null;
    }

    @Override
    public long getTotalUsedCacheSize() {
        return FacebookAlbumSet.getTotalUsedCacheSize(mApplication.getContentResolver());
    }

    @Override
    public long getTotalTargetCacheSize() {
        return FacebookAlbumSet.getTotalTargetCacheSize(mApplication.getContentResolver());
    }

    @Override
    public void mapMediaItems(ArrayList<PathId> list, MediaSet.ItemConsumer consumer) {
        // Lists under 500 use the base class's mapping; larger ones are sorted in place with
        // LocalSource.sIdComparator before batching.
        if (list.size() < 500) {
            super.mapMediaItems(list, consumer);
            return;
        }

        Collections.sort(list, LocalSource.sIdComparator);

        int n = list.size();
        for (int i = 0; i < n; ) {
            int count = 0;
            ArrayList<Long> ids = new ArrayList<Long>();
            int start = i;

            // With 550 items, each full pass queries 100 ids but consumes 99 (0 to 98, then 99 to
            // 197, and so on). The final pass starting at 495 queries and consumes the last 55.
            while (i < n) {
                PathId pid = list.get(i);
                // The path suffix must be numeric, or Long.parseLong throws NumberFormatException
                // out of this method.
                long id = Long.parseLong(pid.path.getSuffix());
                ids.add(id);
                count++;
                // The last queried item starts the next batch
                if (count == MAP_BATCH_COUNT) {
                    break;
                }
                i++;
            }

            MediaItem[] items = FacebookAlbum.getMediaItemById(mApplication, ids);

            for (int k = start; k < i; k++) {
                PathId pid = list.get(k);
                // items is indexed relative to the batch start, so the returned array must follow
                // the order of ids.
                consumer.consume(pid.id, items[k - start]);
            }
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    public static void initialize(Context context) {
        // Do nothing |FacebookSource|.
    }

    public static void extractExifValues(MediaObject item, ExifInterface exif) {
        // Do nothing |FacebookSource|.
    }

    /**
     * Returns false for every object, so callers using this check never treat an object as a
     * Facebook image.
     */
    public static boolean isFacebookImage(MediaObject image) {
        return false;
    }

    /**
     * This accessor and the three that follow throw for every input, so callers must not reach
     * them for this source.
     */
    public static String getImageTitle(MediaObject image) {
        throw new UnsupportedOperationException();
    }

    public static long getDateTaken(MediaObject image) {
        throw new UnsupportedOperationException();
    }

    public static double getLatitude(MediaObject image) {
        throw new UnsupportedOperationException();
    }

    public static double getLongitude(MediaObject image) {
        throw new UnsupportedOperationException();
    }

    public static void requestSync(Context context) {
        // Do nothing |FacebookSource|.
    }

    public static MediaItem getFaceItem(Context mContext, MediaItem mCoverItem,
                                        int mCoverFaceIndex) {
        //Do nothing |FacebookSource|.
        return null;
    }

    public static void showSignInReminder(Activity context) {
        // Do nothing |FacebookSource|.
    }

    public static void onPackageAdded(Context context, String packageName) {
        // Do nothing |FacebookSource|.
    }

    public static void onPackageRemoved(Context context, String packageName) {
        // Do nothing |FacebookSource|.
    }

    public static void onPackageChanged(Context context, String packageName) {
        // Do nothing |FacebookSource|.
    }

    public static Dialog getVersionCheckDialog(EPhoto gallery) {
        // Do nothing |FacebookSource|.
        return null;
    }

}
