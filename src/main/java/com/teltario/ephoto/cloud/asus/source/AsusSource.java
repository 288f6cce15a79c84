/*
 * Resolves paths under the asus root into album sets, albums and items, and turns content URIs
 * into item paths. The PathMatcher set up in the constructor drives createMediaObject, the
 * UriMatcher drives findPathByUri, and getDefaultSetOf maps an item back to its album path.
 * mapMediaItems fetches large lists of items in batches through AsusAlbum.getMediaItemById. Most
 * of the static helpers are empty or throw, and both cache sizes come from AsusAlbumSet.
 */
package com.teltario.ephoto.cloud.asus.source;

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

public class AsusSource extends MediaSource {
	private static final String TAG = "AsusSource";
	public static final Path ALBUM_PATH = Path.fromString("/asus/all");
	 private static final int IMAGE_MEDIA_ID = 1;
	private static final int ASUS_ALBUMSET = 0;
	private static final int ASUS_ALBUM = 1;
	private static final int ASUS_IMAGE_ALBUM = 2;
	private static final int ASUS_VIDEO_ALBUM = 3;
	private static final int ASUS_ITEM = 4;
	private static final int NO_MATCH = -1;
	private ContentProviderClient mClient;
	private EPhotoApp mApplication;
	private PathMatcher mMatcher;
	private static final int MAP_BATCH_COUNT = 100;
	
	private final UriMatcher mUriMatcher = new UriMatcher(NO_MATCH);
	
	public AsusSource(EPhotoApp application) {
		super("asus");
		mApplication = application;
		mMatcher = new PathMatcher();
		// The three roots all map to an album set, and each wildcard form carries the numeric id
		// that getLongVar(0) reads.
		mMatcher.add("/asus/all", ASUS_ALBUMSET);
        mMatcher.add("/asus/image", ASUS_ALBUMSET);
        mMatcher.add("/asus/video", ASUS_ALBUMSET);
        mMatcher.add("/asus/all/*", ASUS_ALBUM);
        mMatcher.add("/asus/video/*", ASUS_VIDEO_ALBUM);
        mMatcher.add("/asus/image/*", ASUS_IMAGE_ALBUM);
        mMatcher.add("/asus/item/*", ASUS_ITEM);
        
        // Both authorities map to the same code, so a photos/# URI and an asus/item/# URI both
        // resolve to an item path.
        mUriMatcher.addURI("com.teltario.ephoto.asus.contentprovider", "photos/#", IMAGE_MEDIA_ID);
        mUriMatcher.addURI("com.teltario.ephoto.provider", "asus/item/#", IMAGE_MEDIA_ID);
	}
	
	@Override
	public MediaObject createMediaObject(Path path) {
		MediaObject object = null;
		switch (mMatcher.match(path)) {
		case ASUS_ALBUMSET: {
            object = new AsusAlbumSet(path, mApplication);
            break;
        }
        case ASUS_ALBUM: {
             // The last argument differs by root (6, 2, 4), and the id is the wildcard segment
             // after the root.
             object = AsusAlbum.find(path, mApplication, mMatcher.getLongVar(0), 6);
            break;
        }
        case ASUS_IMAGE_ALBUM: {
            object = AsusAlbum.find(path, mApplication, mMatcher.getLongVar(0), 2);
            break;
        }
        case ASUS_VIDEO_ALBUM: {
            object = AsusAlbum.find(path, mApplication, mMatcher.getLongVar(0), 4);
            break;
        }
        case ASUS_ITEM:
            // find returns null when no entry has this id, so this method can return null for an
            // item path.
            object = AsusImage.find(path, mApplication,
                    mMatcher.getLongVar(0));
            break;
           default:
            // A path outside the patterns above throws instead of returning null.
            throw new RuntimeException("bad path: " + path);
		}
		return object;
	}

	@Override
	public Path findPathByUri(Uri uri) {
		try {
            switch (mUriMatcher.match(uri)) {
                case IMAGE_MEDIA_ID:
                    // The last URI segment is used as the item id under "/asus/item".
                    return AsusImage.ITEM_PATH.getChild(uri.getLastPathSegment());
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "uri: " + uri.toString(), e);
        }
        // A URI that matches neither pattern, or one that raises NumberFormatException, yields
        // null.
        return null;
	}

	@Override
	public Path getDefaultSetOf(Path item) {
		MediaObject object = mApplication.getDataManager().getMediaObject(item);
		// For example, an item with albumId 7 gives /asus/all/7, which createMediaObject resolves
		// as ASUS_ALBUM; an object that is not an AsusImage gives null.
		return object instanceof AsusImage
                ? ALBUM_PATH.getChild(((AsusImage) object).getAlbumId()) : null;
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void pause() {
		
	}

    /**
     * Always false, and the getters below throw UnsupportedOperationException instead of reading
     * fields.
     */
    public static boolean isAsusImage(MediaObject image) {
        return false;
    }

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

    public static void initialize(Context context) {
    }
    @Override 
    public void mapMediaItems(ArrayList<PathId> list,MediaSet.ItemConsumer consumer) {
        // Lists under 500 entries use the superclass mapping, while larger ones are sorted and
        // fetched up to 100 ids per query.
        if (list.size() < 500) {
           super.mapMediaItems(list,consumer);
        }else {
            Collections.sort(list, LocalSource.sIdComparator);
            int n = list.size();
            int start = 0;
            while (start < n) {
                int end = start;
                ArrayList<Long> ids = new ArrayList<Long>();
                // For example, 530 items give five full batches followed by one batch covering
                // indexes 500 to 529.
                for (int i = 0; i < 100; i++) {
                    if (end >= n)
                        break;
                    PathId pid = list.get(end);
                    // The path suffix must be numeric, or Long.parseLong throws
                    // NumberFormatException.
                    long id = Long.parseLong(pid.path.getSuffix());
                    ids.add(id);
                    end++;
                }
                MediaItem[] buf = AsusAlbum.getMediaItemById(mApplication, ids);
                for (int i = start; i < end; i++) {
                    PathId pid = list.get(i);
                    // buf is read at i - start, so getMediaItemById must return its items in the
                    // same order as ids; the consumer gets each PathId's own id, not its position
                    // in the sorted list.
                    consumer.consume(pid.id, buf[i - start]);
                }
                start = end;
              }
       }
    }
    public static void requestSync(Context context) {
    }

    public static void showSignInReminder(Activity activity) {
    }

    public static void onPackageAdded(Context context, String packageName) {
    }

    public static void onPackageRemoved(Context context, String packageName) {
    }

    public static void onPackageChanged(Context context, String packageName) {
    }

    public static Dialog getVersionCheckDialog(EPhoto eph) {
        return null;
    }

    public static void extractExifValues(MediaObject img, ExifInterface exif) {
    }

    public static MediaItem getFaceItem(Context context, MediaItem item, int id) {
        return null;
    }

    @Override
    public long getTotalUsedCacheSize() {
        // Both cache sizes are computed by AsusAlbumSet through the content resolver.
        return AsusAlbumSet.getTotalUsedCacheSize(mApplication.getContentResolver());
    }

    @Override
    public long getTotalTargetCacheSize() {
        return AsusAlbumSet.getTotalTargetCacheSize(mApplication.getContentResolver());
    }

}
