/*
 * Resolves the /skydrive path namespace and two numeric content-provider URI forms into cloud
 * album sets, albums and single items for the media framework. The constructor registers path
 * patterns in a PathMatcher and URI patterns in a UriMatcher. createMediaObject and findPathByUri
 * then switch on the codes those matchers return, and createMediaObject reads the wildcard id from
 * mMatcher right after each match. getDefaultSetOf maps an item back to its album under
 * /skydrive/all. mapMediaItems fetches large lists in batches through
 * SkyDriveAlbum.getMediaItemById, and cache-size queries go to SkyDriveAlbumSet through the app's
 * content resolver.
 */
package com.teltario.ephoto.cloud.skydrive;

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

public class SkyDriveSource extends MediaSource {

    /**
     * Parent of every album path that getDefaultSetOf returns; appending an album id gives
     * /skydrive/all/<id>, which the matcher routes to SKYDRIVE_ALBUM.
     */
    public static final Path ALBUM_PATH = Path.fromString("/skydrive/all");
    private EPhotoApp mApplication;
    private ContentProviderClient mClient;

    private PathMatcher mMatcher;

    public SkyDriveSource(EPhotoApp application) {
        super("skydrive");

        mApplication = application;
        mMatcher = new PathMatcher();
        // The three bare set paths all give SKYDRIVE_ALBUMSET, so createMediaObject builds a
        // SkyDriveAlbumSet for each and passes it the full path.
        mMatcher.add("/skydrive/all", SKYDRIVE_ALBUMSET);
        mMatcher.add("/skydrive/image", SKYDRIVE_ALBUMSET);
        mMatcher.add("/skydrive/video", SKYDRIVE_ALBUMSET);
        // The trailing * stands for one segment that createMediaObject reads with getLongVar(0),
        // so /skydrive/image/7 becomes an image-album lookup for id 7.
        mMatcher.add("/skydrive/all/*", SKYDRIVE_ALBUM);        
        mMatcher.add("/skydrive/video/*", SKYDRIVE_VIDEO_ALBUM);
        mMatcher.add("/skydrive/image/*", SKYDRIVE_IMAGE_ALBUM);
        mMatcher.add("/skydrive/item/*", SKYDRIVE_ITEM);

        // mUriMatcher already exists here because field initializers run before the constructor
        // body. The # wildcard matches only a numeric segment, so both photos/12 and
        // skydrive/item/12 give IMAGE_MEDIA_ID.
        mUriMatcher.addURI("com.teltario.ephoto.skydrive.contentprovider", "photos/#", IMAGE_MEDIA_ID);
        mUriMatcher.addURI("com.teltario.ephoto.provider", "skydrive/item/#", IMAGE_MEDIA_ID);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        // Each album case passes the captured id and a fixed number chosen by the path kind to
        // SkyDriveAlbum.find. A path not registered in the constructor throws instead of returning
        // null.
        switch (mMatcher.match(path)) {
            case SKYDRIVE_ALBUMSET:
                return new SkyDriveAlbumSet(path, mApplication);
            case SKYDRIVE_ALBUM: {
                long id = mMatcher.getLongVar(0);
                return SkyDriveAlbum.find(path, mApplication, id, 6);
            }
            case SKYDRIVE_IMAGE_ALBUM: {
                long id = mMatcher.getLongVar(0);
                return SkyDriveAlbum.find(path, mApplication, id, 2);
            }
            case SKYDRIVE_VIDEO_ALBUM: {
                long id = mMatcher.getLongVar(0);
                return SkyDriveAlbum.find(path, mApplication, id, 4);
            }
            case SKYDRIVE_ITEM: {
                long id = mMatcher.getLongVar(0);
                return SkyDriveImage.find(path, mApplication, id);
            }
            default:
                throw new RuntimeException("bad path: " + path);
        }
    }

    @Override
    public Path findPathByUri(Uri uri) {
        try {
            switch (mUriMatcher.match(uri)) {
                case IMAGE_MEDIA_ID:
                    // A matched URI's numeric id gives the item path /skydrive/item/<id>; an
                    // unmatched URI, or a NumberFormatException, gives null.
                    return SkyDriveImage.ITEM_PATH.getChild(Long.parseLong(uri.getLastPathSegment()));
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "uri: " + uri.toString(), e);
        }
        return null;
    }

    @Override
    public Path getDefaultSetOf(Path item) {
        // Return the album that holds the item
        MediaObject object = mApplication.getDataManager().getMediaObject(item);
        // A null object, or any object that is not a SkyDriveImage, fails the instanceof test and
        // yields null.
        if (object instanceof SkyDriveImage) {
            SkyDriveImage image = (SkyDriveImage) object;
            return ALBUM_PATH.getChild(image.getAlbumId());
        }
        return null;
    }

    @Override
    public long getTotalUsedCacheSize() {
        // SkyDriveAlbumSet computes both cache sizes from the content resolver; this source keeps
        // no cache accounting of its own.
        return SkyDriveAlbumSet.getTotalUsedCacheSize(mApplication.getContentResolver());
    }

    @Override
    public long getTotalTargetCacheSize() {
        return SkyDriveAlbumSet.getTotalTargetCacheSize(mApplication.getContentResolver());
    }

    @Override
    public void mapMediaItems(ArrayList<PathId> list, MediaSet.ItemConsumer consumer) {
        // Lists under 500 entries use the base per-item mapping. Larger lists are sorted and
        // fetched in batches of at most MAP_BATCH_COUNT ids per getMediaItemById call.
        if (list.size() < 500) {
            super.mapMediaItems(list, consumer);
            return;
        }

        // Collections.sort reorders the caller's list in place.
        Collections.sort(list, LocalSource.sIdComparator);
        int size = list.size();
        int start = 0;
        while (start < size) {
            ArrayList<Long> ids = new ArrayList<Long>();
            int count = 0;
            int end = start;
            while (end < size) {
                PathId pair = list.get(end);
                // Each path suffix must parse as a long; a non-numeric suffix throws
                // NumberFormatException out of this method.
                long id = Long.parseLong(pair.path.getSuffix());
                ids.add(id);
                count++;
                // Reaching the cap breaks before end advances. With 500 entries, the first batch
                // fetches indices 0 to 99 but consumes 0 to 98, and the next batch starts again at
                // 99. When the list runs out first, end reaches size and every fetched item is
                // consumed.
                if (count == MAP_BATCH_COUNT) break;
                end++;
            }
            // items[i - start] relies on the returned array following the order of ids.
            MediaItem[] items = SkyDriveAlbum.getMediaItemById(mApplication, ids);
            for (int i = start; i < end; i++) {
                PathId pair = list.get(i);
                consumer.consume(pair.id, items[i - start]);
            }
            start = end;
        }
    }

	private static final String TAG = "SkyDriveSource";

    private static final int SKYDRIVE_ALBUMSET = 0;
    private static final int SKYDRIVE_ALBUM = 1;
    private static final int SKYDRIVE_IMAGE_ALBUM = 2;
    private static final int SKYDRIVE_VIDEO_ALBUM = 3;
    private static final int SKYDRIVE_ITEM = 4;

    /**
     * Upper bound on ids collected per batch in mapMediaItems.
     */
    private static final int MAP_BATCH_COUNT = 100;
    /**
     * Passed as the UriMatcher root code, so match returns it for unknown URIs and findPathByUri
     * falls through to null.
     */
    private static final int NO_MATCH = -1;

    private final UriMatcher mUriMatcher = new UriMatcher(NO_MATCH);
    private static final int IMAGE_MEDIA_ID = 1;
	
	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	public static Dialog getVersionCheckDialog(EPhoto activity) {
		return null;
	}	

	public static void extractExifValues(MediaObject mediaObject,
			ExifInterface ei) {
		//not implement
	}
	
	public static void requestSync(Context context) {
		//not implement
	}

	public static void initialize(Context context) {
		//not implement
	}

	public static boolean isSkyDriveImage(MediaObject object) {
		return false;
	}
	
	public static MediaItem getFaceItem(Context context, MediaItem item, int coverFaceIndex) {
		//not implemented
		return null;
	}

	public static void showSignInReminder(Activity activity) {
		//not implement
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

    public static void onPackageAdded(Context context, String packageName) {

    }

    public static void onPackageRemoved(Context context, String packageName) {

    }

    public static void onPackageChanged(Context context, String packageName) {

    }
}
