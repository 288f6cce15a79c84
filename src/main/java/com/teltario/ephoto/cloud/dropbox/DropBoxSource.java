/*
 * Turns paths under this source's root into album-set, album and item objects, and turns matching
 * content URIs back into item paths. The constructor registers path patterns in a PathMatcher and
 * URI patterns in a UriMatcher. createMediaObject dispatches on the path match and reads the
 * numeric id captured by the wildcard. findPathByUri builds item paths from the URI's last
 * segment. mapMediaItems gives small lists to the base class and loads large ones in sorted
 * batches of ids, while the cache-size queries delegate to the album-set class through the
 * application's content resolver.
 */
package com.teltario.ephoto.cloud.dropbox;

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

public class DropBoxSource extends MediaSource {
    private static final String TAG = "DropBoxSource";

    private static final int DROPBOX_ALBUMSET = 0;
    private static final int DROPBOX_ALBUM = 1;
    private static final int DROPBOX_IMAGE_ALBUM = 2;
    private static final int DROPBOX_VIDEO_ALBUM = 3;
    private static final int DROPBOX_ITEM = 4;

    private static final int NO_MATCH = -1;
    private static final int IMAGE_MEDIA_ID = 1;

    /**
     * Lists shorter than five batches (500 entries) go to the base implementation; longer ones are
     * fetched 100 ids per call.
     */
    private static final int MAP_BATCH_COUNT = 100;

    /**
     * Parent of every album path built by getDefaultSetOf; the child segment is the image's album
     * id.
     */
    public static final Path ALBUM_PATH = Path.fromString("/dropbox/all");
    /**
     * Unregistered URIs match NO_MATCH (-1), which findPathByUri's switch sends to its null
     * return.
     */
    private final UriMatcher mUriMatcher = new UriMatcher(NO_MATCH);
    private EPhotoApp mApplication;
    private PathMatcher mMatcher;
    @SuppressWarnings("unused")
    private ContentProviderClient mClient;

    public DropBoxSource(EPhotoApp application) {
        super("dropbox");
        mApplication = application;
        mMatcher = new PathMatcher();
        // The three set paths share one match code; createMediaObject hands the album set the full
        // path it was given.
        mMatcher.add("/dropbox/all", DROPBOX_ALBUMSET);
        mMatcher.add("/dropbox/image", DROPBOX_ALBUMSET);
        mMatcher.add("/dropbox/video", DROPBOX_ALBUMSET);
        // matches path = "/dropbox/all/<bucket id>"
        mMatcher.add("/dropbox/all/*", DROPBOX_ALBUM);
        // As with the all-album pattern, the wildcard segment here is read back as variable 0 by
        // getLongVar in createMediaObject.
        mMatcher.add("/dropbox/video/*", DROPBOX_VIDEO_ALBUM);
        mMatcher.add("/dropbox/image/*", DROPBOX_IMAGE_ALBUM);
        // matches path = /dropbox/item/<item id>
        mMatcher.add("/dropbox/item/*", DROPBOX_ITEM);
        // findPathByUri turns a match into /dropbox/item/<id>, taking the id from the last path
        // segment, which the DROPBOX_ITEM pattern accepts.
        mUriMatcher.addURI("com.teltario.ephoto.dropbox.contentprovider",
                "photos/#", IMAGE_MEDIA_ID);
        // e.g. content://com.teltario.ephoto.provider/dropbox/item/<item id>
        mUriMatcher.addURI("com.teltario.ephoto.provider",
                "dropbox/item/#", IMAGE_MEDIA_ID);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        MediaObject obj;
        // getLongVar(0) reads the wildcard captured by this match call, so it must come after it;
        // for example, an album path whose last segment is 12 reaches DropBoxAlbum.find with id 12
        // and the constant 6.
        switch (mMatcher.match(path)) {
        case DROPBOX_ALBUMSET:
            obj = new DropBoxAlbumSet(path, mApplication);
            break;
        case DROPBOX_ALBUM:
            obj = DropBoxAlbum.find(path, mApplication, mMatcher.getLongVar(0),
                    6);
            break;
        case DROPBOX_IMAGE_ALBUM:
            obj = DropBoxAlbum.find(path, mApplication, mMatcher.getLongVar(0),
                    2);
            break;
        case DROPBOX_VIDEO_ALBUM:
            obj = DropBoxAlbum.find(path, mApplication, mMatcher.getLongVar(0),
                    4);
            break;
        case DROPBOX_ITEM:
            obj = DropBoxImage.find(path, mApplication, mMatcher.getLongVar(0));
            break;
        default:
            // An unmatched path fails loudly instead of returning a null object.
            throw new RuntimeException("bad path: " + path);
        }
        return obj;
    }

    @Override
    public Path findPathByUri(Uri uri) {
        try {
            switch (mUriMatcher.match(uri)) {
            case IMAGE_MEDIA_ID:
                // Both URI patterns end in "#", which accepts only a numeric segment, so a URI
                // ending in /42 yields the item path with child "42".
                return DropBoxImage.ITEM_PATH.getChild(uri.getLastPathSegment());
            default:
                break;
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "uri: " + uri.toString(), e);
        }
        // Reached for any URI neither pattern accepts.
        return null;
    }

    @Override
    public Path getDefaultSetOf(Path item) {
        // The item is resolved through the data manager; only a DropBoxImage supplies an album id,
        // so any other object type gives null.
        MediaObject obj = mApplication.getDataManager().getMediaObject(item);
        Path albumPath = null;
        if (obj instanceof DropBoxImage) {
            DropBoxImage cloudImage = (DropBoxImage) obj;
            albumPath = ALBUM_PATH.getChild(cloudImage.getAlbumId());
        }
        return albumPath;
    }

    @Override
    public long getTotalUsedCacheSize() {
        return DropBoxAlbumSet.getTotalUsedCacheSize(mApplication
                .getContentResolver());
    }

    @Override
    public long getTotalTargetCacheSize() {
        return DropBoxAlbumSet.getTotalTargetCacheSize(mApplication
                .getContentResolver());
    }

    @Override
    public void mapMediaItems(ArrayList<PathId> list, MediaSet.ItemConsumer consumer) {
        // For example, 499 entries go to the base class, while 500 or more take the batched path.
        int size = list.size();
        if (size < MAP_BATCH_COUNT * 5) {
            super.mapMediaItems(list, consumer);
            return;
        }

        // Sorts the caller's list in place, so its order is changed after this call.
        Collections.sort(list, LocalSource.sIdComparator);
        for (int i = 0, n = list.size(); i < n;) {
            ArrayList<Long> ids = new ArrayList<Long>();
            int start = i;
            int count = 0;
            while (i < n) {
                PathId pid = list.get(i);
                // The path suffix must parse as a long; a non-numeric suffix throws
                // NumberFormatException, which is not caught here.
                long id = Long.parseLong(pid.path.getSuffix());
                ids.add(id);
                ++i;
                ++count;
                // Caps each batch; 250 entries give batches of 100, 100 and 50.
                if (count == MAP_BATCH_COUNT) {
                    break;
                }
            }
            // The returned array is parallel to ids, so items[k] belongs to list entry start + k.
            MediaItem[] items = DropBoxAlbum.getMediaItemById(mApplication,
                    ids);
            for (int j = start; j < i; j++) {
                PathId pid = list.get(j);
                // The consumer gets the caller's PathId.id, not the parsed item id.
                consumer.consume(pid.id, items[j - start]);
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
    }

    public static boolean isDropBoxImage(MediaObject object) {
        return false;
    }

    public static String getImageTitle(MediaObject object) {
        throw new UnsupportedOperationException();
    }

    public static long getDateTaken(MediaObject object) {
        throw new UnsupportedOperationException();
    }

    public static double getLatitude(MediaObject object) {
        throw new UnsupportedOperationException();
    }

    public static double getLongitude(MediaObject object) {
        throw new UnsupportedOperationException();
    }

    public static void requestSync(Context context) {

    }

    public static void showSignInReminder(Activity context) {

    }

    public static void onPackageAdded(Context context, String packageName) {

    }

    public static void onPackageRemoved(Context context, String packageName) {

    }

    public static void onPackageChanged(Context context, String packageName) {

    }

    public static Dialog getVersionCheckDialog(EPhoto gallery) {
        return null;
    }

    public static void extractExifValues(MediaObject object, ExifInterface exif) {

    }

    public static MediaItem getFaceItem(Context context, MediaItem parent,
            int faceIndex) {
        return null;
    }
}
