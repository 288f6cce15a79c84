/*
 * Builds the "recently" album by merging the newest burst groups, local images, local videos and
 * BuddyBuzz photos into one list sorted newest first and capped at PIC_NUMBER_LIMIT items.
 * getMediaItemCount and getMediaItem each query the content providers on their own: the first sums
 * the row counts and caches the total in mRecentAlbumCount, and the second reads up to start +
 * count rows per source, then sorts and trims the merged list. Items are reused from the
 * DataManager cache when present and refreshed from the current row, so the same Path keeps the
 * same object. Three ChangeNotifiers watch the image, video and BuddyBuzz providers, and reload()
 * turns their dirty flags into a new data version and a fresh count.
 */
package com.teltario.ephoto.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.MainPage;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.cloud.asus.AsusConstantValue;
import com.teltario.ephoto.cloud.asus.source.AsusImage;
import com.teltario.ephoto.cloud.dropbox.DropBoxConstantValue;
import com.teltario.ephoto.cloud.dropbox.DropBoxImage;
import com.teltario.ephoto.cloud.facebook.BuddyBuzzFacebookImage;
import com.teltario.ephoto.cloud.facebook.FacebookConstantValue;
import com.teltario.ephoto.cloud.facebook.FacebookImage;
import com.teltario.ephoto.cloud.picasa.PicasaConstantValue;
import com.teltario.ephoto.cloud.picasasource.PicasaImage;
import com.teltario.ephoto.cloud.skydrive.SkyDriveConstantValue;
import com.teltario.ephoto.cloud.skydrive.SkyDriveImage;
import com.teltario.ephoto.util.EPhotoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import com.teltario.ephoto.util.Log;

/**
 * Album of the most recent burst, local and BuddyBuzz items.
 * Its ChangeNotifiers mark it dirty when the underlying data changes.
 */
public class RecentAlbum extends MediaSet {
    private static final String TAG = "RecentAlbum";
    private static final Path IMAGE_ITEM_PATH = Path.fromString("/local/image/item");
    private static final Path VIDEO_ITEM_PATH = Path.fromString("/local/video/item");
    /**
     * Code that getSourceType returns for any path without a cloud prefix; it lies outside the
     * cloud codes 0 to 4, so the switches can tell the two apart.
     */
    private static final int LOCAL_SOURCE = 10;
    /**
     * _id DESC breaks ties between rows with the same datetaken, so repeated queries return rows
     * in the same order.
     */
    private static final String ORDER_BY_TIME = "datetaken DESC, _id DESC";
    private static final String ORDER_BY_TIME_ASC = "datetaken ASC, _id DESC";
    private static final String ORDER_BY_NAME = "title";
    private static final String ORDER_BY_TIME_BUDDYBUZZ = "created_time DESC, _id DESC";
    /**
     * Caps both the count that is reported and the length of every returned list; it is also sent
     * to the providers as the "limit" query parameter.
     */
    private static final int PIC_NUMBER_LIMIT = 15;
    private static final String PIC_NUMBER_LIMIT_STRING = String.valueOf(PIC_NUMBER_LIMIT);
    private static final String SQL_QUERY_LIMIT = " LIMIT " + PIC_NUMBER_LIMIT_STRING;
    private final ChangeNotifier mImageNotifier;
    private final ChangeNotifier mVideoNotifier;
    private final ChangeNotifier mBUDDYBUZZNotifier;
    /**
     * These Uris carry limit=15 as a query parameter, which asks the provider for no more than
     * PIC_NUMBER_LIMIT rows.
     */
    private static final Uri MediaStoreFileUri = MediaStore.Files.getContentUri("external").buildUpon()
            .appendQueryParameter("limit", PIC_NUMBER_LIMIT_STRING).build();
    private static final Uri MediaStoreImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            .buildUpon().appendQueryParameter("limit", PIC_NUMBER_LIMIT_STRING).build();
    private static final Uri MediaStoreVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            .buildUpon().appendQueryParameter("limit", PIC_NUMBER_LIMIT_STRING).build();
    private static final Uri PICASA_PHOTOS_URI = PicasaConstantValue.PHOTOS_URI;
    private static final Uri WEBSTORGAE_PHOTOS_URI = AsusConstantValue.PHOTOS_URI;
    private static final Uri DROPBOX_PHOTOS_URI = DropBoxConstantValue.PHOTOS_URI;
    private static final Uri FACEBOOK_PHOTOS_URI = FacebookConstantValue.PHOTOS_URI;
    private static final Uri SKYDRIVE_PHOTOS_URI = SkyDriveConstantValue.PHOTOS_URI;
    /**
     * The BuddyBuzz provider is reached through a fixed authority, and the same Uri is watched by
     * mBUDDYBUZZNotifier.
     */
    private static final Uri BUDDYBUZZ_PHOTOS_URI = Uri.parse("content://com.teltario.AMAX.SNS/photo").buildUpon()
            .appendQueryParameter("limit", PIC_NUMBER_LIMIT_STRING).build();
    protected static final int URI_IMAGE=0;
    protected static final int URI_VIDEO=1;
    /**
     * Indexed by URI_IMAGE and URI_VIDEO. The constructor registers notifiers on these base Uris,
     * not on the limited ones.
     */
    private static final Uri[] mUri={MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.Video.Media.EXTERNAL_CONTENT_URI};

    private DataManager mDataManager;
    private EPhotoApp mEphotoAPP;
    private ContentResolver mResolver;
    /**
     * MIN(display_name) is an aggregate, so together with the GROUP BY carried in BURST_SELECTION
     * it yields one row per burst bucket. Column 0 (_id) is read as the item id.
     */
    private static final String[] PROJECTION = {
        /*0*/ ImageColumns._ID,
        /*1*/"MIN ( " + ImageColumns.DISPLAY_NAME + " )",
        /*2*/ImageColumns.MIME_TYPE,
        /*3*/ImageColumns.LATITUDE,
        /*4*/ImageColumns.LONGITUDE,
        /*5*/ImageColumns.DATE_TAKEN,
        /*6*/ImageColumns.DATE_ADDED,
        /*7*/ImageColumns.DATE_MODIFIED,
        /*8*/ImageColumns.DATA,
        /*9*/ImageColumns.ORIENTATION,
        /*10*/"bucket_id",
        /*11*/ImageColumns.SIZE,
        /*12*/"0",
        /*13*/"0",
    };
    private static final int INDEX_ID = 0;
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 3;
    private static final int INVALID_COUNT = -1;
    /**
     * INVALID_COUNT means the next getMediaItemCount call must query again; reload() resets it to
     * that value when data changes.
     */
    public int mRecentAlbumCount = INVALID_COUNT;
    public boolean isUpdated=false;
    /**
     * Matches any _data path containing "/DCIM/Camera/P_"; ESCAPE '!' makes "!_" a literal
     * underscore rather than a one-character wildcard.
     */
    String likeString = " LIKE '%/DCIM/Camera/P!_%' ESCAPE '!' ";
    /**
     * The trailing ") GROUP BY (bucket_id" balances the parentheses the provider places around a
     * selection, so rows are grouped and each burst bucket counts as one item.
     */
    String BURST_SELECTION = "_data" + likeString + " AND " + ImageColumns.BUCKET_DISPLAY_NAME
            + " LIKE 'P!_%' ESCAPE '!' ) GROUP BY (bucket_id ";//Burst
    String BURST_ORDER = "datetaken DESC, _id DESC";

    public static class RelationType {
        public static final int NOT_FRIEND = 0;
        public static final int FRIEND = 1;
        public static final int MYSELF = 2;
        public static final int UNKNOWN = 3;
        public static final int GROUP_OR_FOLLOW = 4;
        public static final int PAGE_OR_FANS = 5;
    }

    /**
     * The notifiers take this album as owner; their dirty flags are only read and cleared in
     * reload().
     */
    public RecentAlbum(Path path, EPhotoApp application) {
        super(path, nextVersionNumber());
        Log.i(TAG, "Enter Recent");
        mEphotoAPP = application;
        mDataManager = mEphotoAPP.getDataManager();
        mResolver = mEphotoAPP.getContentResolver();
        mImageNotifier = new ChangeNotifier(this, mUri[0], application);
        mVideoNotifier = new ChangeNotifier(this, mUri[1], application);
        mBUDDYBUZZNotifier = new ChangeNotifier(this, BUDDYBUZZ_PHOTOS_URI, application);
    }

    /**
     * Sources are summed in a fixed order: bursts, images, videos, then BuddyBuzz. It stops early
     * once the limit is reached. For example, 3 bursts plus 10 images plus 4 videos gives 17, and
     * 15 is returned.
     */
    @Override
    public int getMediaItemCount() {
        // Count burst, local image, local video and BuddyBuzz items, up to PIC_NUMBER_LIMIT.
        if (mRecentAlbumCount == INVALID_COUNT) {
            mRecentAlbumCount = 0;
            Cursor cursor = null;
            if (mEphotoAPP.isRecentShowDevicePhotos()) {
                cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, BURST_SELECTION,
                        null, BURST_ORDER);
                // A failed query is not cached, so the next call counts again.
                if (cursor == null) {
                    Log.w(TAG, "query fail");
                    mRecentAlbumCount = INVALID_COUNT;
                    return 0;
                }

                try {
                    mRecentAlbumCount = cursor.getCount();
                } finally {
                    cursor.close();
                }
            }
            // An early return leaves the partial sum cached, and it is at least the limit, so
            // later calls also return PIC_NUMBER_LIMIT without querying.
            if (mRecentAlbumCount >= PIC_NUMBER_LIMIT) {
                return PIC_NUMBER_LIMIT;
            }

            cursor = null;
            if (mEphotoAPP.isRecentShowDevicePhotos()) {
                cursor = mResolver.query(
                        MediaStoreImageUri, new String[] { ImageColumns._ID }, getSelection(), null, null);
                if (cursor == null) {
                    Log.w(TAG, "query fail");
                    mRecentAlbumCount = INVALID_COUNT;
                    return 0;
                }

                try {
                    mRecentAlbumCount += cursor.getCount();
                } finally {
                    cursor.close();
                }
            }
            if (mRecentAlbumCount >= PIC_NUMBER_LIMIT) {
                return PIC_NUMBER_LIMIT;
            }

            cursor = null;
            if (mEphotoAPP.isRecentShowDevicePhotos()) {
                cursor = mResolver.query(
                        MediaStoreVideoUri, new String[] { ImageColumns._ID }, null, null, null);
                if (cursor == null) {
                    Log.w(TAG, "query fail");
                    mRecentAlbumCount = INVALID_COUNT;
                    return 0;
                }

                try {
                    mRecentAlbumCount += cursor.getCount();
                } finally {
                    cursor.close();
                }
            }

            if (mRecentAlbumCount >= PIC_NUMBER_LIMIT) {
                return PIC_NUMBER_LIMIT;
            }

            // Unlike the local queries, a null BuddyBuzz cursor doesn't reset the count; the local
            // total stays cached.
            if (MainPage.sIsFBLogin && mEphotoAPP.isRecentShowCloudPhotos()) {

                cursor = mResolver.query(BUDDYBUZZ_PHOTOS_URI, new String[] {
                    ImageColumns._ID }, null, null, null);

                if (cursor != null) {

                    try {
                        mRecentAlbumCount += cursor.getCount();
                    } finally {
                        cursor.close();
                    }
                }
            }

        }

        // The cached sum can go past the limit when the last source adds several rows, so it is
        // clamped here.
        return mRecentAlbumCount > PIC_NUMBER_LIMIT ? PIC_NUMBER_LIMIT : mRecentAlbumCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItem(start, count, SORT_BY_TIME_DESC);
    }

    /**
     * The newest PIC_NUMBER_LIMIT items, from position 0.
     */
    public ArrayList<MediaItem> getTotalMediaItem() {
        return getMediaItem(0, PIC_NUMBER_LIMIT, SORT_BY_TIME_DESC);
    }

    /**
     * Returns the window [start, start + count) of the merged, time-sorted list. For example,
     * start=5 and count=4 give tempcount=9: each source supplies up to 9 rows, the merged list is
     * sorted, cut to 9, and its first 5 are dropped, leaving 4 items.
     */
    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, int sortType) {
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();

        // Because start is not clamped, a window that goes past the limit shrinks. For example,
        // start=12 and count=10 become count=15 and tempcount=27, the list is cut to 15, and 3
        // items remain.
        if (count > PIC_NUMBER_LIMIT) {
            count = PIC_NUMBER_LIMIT;
        }

        Cursor cursor = null;
        String orderClause = ORDER_BY_TIME;

        // Collect up to PIC_NUMBER_LIMIT items from local and BuddyBuzz sources.
        if (count >= 1) {
            // The provider queries below block, so they must not run on the render thread.
            EPhotoUtils.assertNotInRenderThread();
            // Each source gets its own budget of start + count items, since the window is taken
            // from the merged list after the sort below.
            int tempcount = start + count;
            count = tempcount;

            cursor = null;

            // Burst groups.
            if (mEphotoAPP.isRecentShowDevicePhotos()) {
                cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, BURST_SELECTION,
                        null, BURST_ORDER);
            }
            if (cursor != null) {
                try {
                    // Rows are read from the first. The start offset applies to the merged list.
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);

                        Path childPath = IMAGE_ITEM_PATH.getChild(id);

                        // The burst cursor uses this class's PROJECTION, and LocalImage builds or
                        // refreshes itself from whatever row the cursor is on.
                        MediaItem item = loadOrUpdateItem(childPath, cursor, true);
                        if (item != null) {
                            result.add(item);
                        }

                        // Rows are counted whether or not an item was produced, so each source
                        // stops after tempcount rows.
                        if (--count == 0) {
                            break;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // The budget is restored so every source gets the same tempcount rows.
            count = tempcount;

            cursor = null;
            if (mEphotoAPP.isRecentShowDevicePhotos()) {
                cursor = mResolver.query(MediaStoreImageUri, LocalImage.PROJECTION, getSelection(),
                        null, orderClause);
            }
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);

                        Path childPath = IMAGE_ITEM_PATH.getChild(id);

                        MediaItem item = loadOrUpdateItem(childPath, cursor, true);
                        if (item != null) {
                            result.add(item);
                        }

                        if (--count == 0) {
                            break;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            count = tempcount;

            cursor = null;
            if (mEphotoAPP.isRecentShowDevicePhotos()) {
                cursor = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        LocalVideo.PROJECTION,
                        null, null, orderClause);
            }
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);

                        Path childPath = VIDEO_ITEM_PATH.getChild(id);

                        // false selects LocalVideo, which reads the row through
                        // LocalVideo.PROJECTION.
                        MediaItem item = loadOrUpdateItem(childPath, cursor, false);
                        if (item != null) {
                            result.add(item);
                        }

                        if (--count == 0) {
                            break;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            count = tempcount;

            orderClause = ORDER_BY_TIME_BUDDYBUZZ;
            String selection = "created_time >? ";
            String[] selectionArgs = null;

            // Once local sources fill the limit, only BuddyBuzz photos newer than the
            // PIC_NUMBER_LIMIT-th newest local item are requested. created_time is compared in seconds, so 12,345,678 ms
            // becomes "12345". With fewer items, the selection is dropped and all rows qualify.
            if (result.size() >= PIC_NUMBER_LIMIT) {
                selectionArgs = new String[] {
                    String.valueOf(getNthNewestDateInMs(result, PIC_NUMBER_LIMIT) / 1000), };
            } else {
                selectionArgs = null;
                selection = null;
            }

            cursor = null;
            if (MainPage.sIsFBLogin && mEphotoAPP.isRecentShowCloudPhotos()) {
                cursor = mResolver.query(BUDDYBUZZ_PHOTOS_URI, null, selection, selectionArgs, orderClause);
            }
            if (cursor != null) {

                try {

                    // Rows are read only from a non-empty cursor.
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {

                            // Each BuddyBuzz row becomes a PhotoEntry; its id gives the child Path
                            // under BuddyBuzzFacebookImage.ITEM_PATH.
                            PhotoEntry photo = BuddyBuzzFacebookImage.getEPhotoEntry(
                                    cursor, mResolver);

                            Path childPath = BuddyBuzzFacebookImage.ITEM_PATH
                                    .getChild(photo.id);

                            MediaItem item = loadOrUpdateItem(childPath, photo, mDataManager, mEphotoAPP);

                            if (item != null) {
                                result.add(item);
                            }

                            if (--count == 0) {
                                break;
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // Newest first. Collections.sort is stable, so items with equal dates keep their
            // insertion order: bursts, then images, then videos, then BuddyBuzz.
            Collections.sort(result, new Comparator<MediaItem>() {

                @Override
                public int compare(MediaItem lhs, MediaItem rhs) {
                    return lhs.getDateInMs() > rhs.getDateInMs() ? -1 : lhs.getDateInMs() < rhs
                            .getDateInMs() ? 1 : 0;
                }
            });

			// The list is trimmed in place to PIC_NUMBER_LIMIT and then to the requested window.
			if (result.size() > PIC_NUMBER_LIMIT) {
				result.subList(PIC_NUMBER_LIMIT, result.size()).clear();
			}
			if (result.size() > tempcount) {
				result.subList(tempcount, result.size()).clear();
			}
			// The removal is bounded by result.size(), so a start past the end empties the list
			// instead of throwing.
			result.subList(0, Math.min(start, result.size())).clear();
        }

        return result;
    }

    /**
     * Sorts the dates ascending, so index length - n holds the n-th newest. For example, 17 dates
     * and n=15 give index 2. The caller ensures items.size() >= n.
     */
    private static long getNthNewestDateInMs(ArrayList<MediaItem> items, int n) {
        long[] dates = new long[items.size()];
        for (int i = 0; i < dates.length; i++) {
            dates[i] = items.get(i).getDateInMs();
        }
        Arrays.sort(dates);
        return dates[dates.length - n];
    }

    /**
     * The object cached under this Path is reused and updated from the new entry, so views holding
     * it see fresh content; otherwise a new BuddyBuzzFacebookImage is built.
     */
    private static MediaItem loadOrUpdateItem(Path path, PhotoEntry photo,
            DataManager dataManager, EPhotoApp application) {
        BuddyBuzzFacebookImage item = (BuddyBuzzFacebookImage) dataManager.peekMediaObject(path);
        if (item == null) {
            item = new BuddyBuzzFacebookImage(path, application, photo);
        } else {

            item.updateContent(photo);
        }
        return item;
    }

    /**
     * Queries the cloud provider that matches the path for a single _id row and builds the
     * matching cloud image type. If the cursor is null or empty, the passed object is returned
     * unchanged; an unknown source gives null.
     */
    @SuppressWarnings("unused")
    private MediaItem loadorUpdateCloudItem(Path childPath, long id, Cursor cursor,
            MediaItem object) {

        MediaItem item = object;
        Cursor photoCursor = getCloudCursor(childPath, id);

        PhotoEntry photo = PhotoEntry.SCHEMA.cursorToObject(photoCursor, new PhotoEntry());
        if (photoCursor != null) {
            try {
                if (photoCursor.getCount() > 0 && photoCursor.moveToFirst()) {

                    switch (getSourceType(childPath)) {
                        case 2:
                            item = new PicasaImage(childPath, mEphotoAPP, photo);
                            break;
                        case 0:
                            item = new AsusImage(childPath, mEphotoAPP, photo);
                            break;
                        case 3:
                            item = new DropBoxImage(childPath, mEphotoAPP, photo);
                            break;
                        case 1:
                            item = new FacebookImage(childPath, mEphotoAPP, photo);
                            break;
                        case 4:
                            item = new SkyDriveImage(childPath, mEphotoAPP, photo);
                            break;
                        default:
                            item = null;
                            break;
                    }

                }
            } finally {
                photoCursor.close();
            }

        }

        return item;
    }

    /**
     * Looks up the DataManager cache and casts the result to the class that matches the path's
     * source type; a local path yields a LocalMediaItem.
     */
    private MediaItem peekMediaObject(Path childPath) {

        MediaItem object = null;
        switch (getSourceType(childPath)) {
            case 2:
                object = ((PicasaImage) mDataManager.peekMediaObject(childPath));
                break;
            case LOCAL_SOURCE:
                object = ((LocalMediaItem) mDataManager.peekMediaObject(childPath));
                break;
            case 0:
                object = ((AsusImage) mDataManager.peekMediaObject(childPath));
                break;
            case 3:
                object = ((DropBoxImage) mDataManager.peekMediaObject(childPath));
                break;
            case 1:
                object = ((FacebookImage) mDataManager.peekMediaObject(childPath));
                break;
            case 4:
                object = ((SkyDriveImage) mDataManager.peekMediaObject(childPath));
                break;
            default:
                break;

        }
        return object;
    }

    /**
     * Reuses a cached LocalMediaItem or creates one; the cursor must already be on the row for
     * this path's id.
     */
    private MediaItem loadOrUpdateItem(Path path, Cursor cursor, boolean mIsImage) {
        LocalMediaItem item = (LocalMediaItem) peekMediaObject(path);
        if (item == null) {
            if (mIsImage) {
                item = new LocalImage(path, mEphotoAPP, cursor);
            } else {
                item = new LocalVideo(path, mEphotoAPP, cursor);
            }
        } else {
            item.updateContent(cursor);
        }
        return item;
    }

    /**
     * Builds a one-row query by _id against the provider of the path's cloud source. A local path
     * gets null, and the caller closes any returned cursor.
     */
    private Cursor getCloudCursor(Path childPath, long id) {
        Cursor cursor = null;
        String selection = "_id =?";
        String[] selectionArgs = {
            String.valueOf(id)
        };
        switch (getSourceType(childPath)) {
            case 2:
                cursor = mResolver.query(PICASA_PHOTOS_URI, null, selection, selectionArgs, null);
                break;
            case 0:
                cursor = mResolver.query(WEBSTORGAE_PHOTOS_URI, null, selection, selectionArgs,
                        null);
                break;
            case 3:
                cursor = mResolver.query(DROPBOX_PHOTOS_URI, null, selection, selectionArgs, null);
                break;
            case 1:
                cursor = mResolver.query(FACEBOOK_PHOTOS_URI, null, selection, selectionArgs,
                        null);
                break;
            case 4:
                cursor = mResolver.query(SKYDRIVE_PHOTOS_URI, null, selection, selectionArgs,
                        null);
                break;
            default:
                break;
        }

        return cursor;
    }

    // 0 = Asus, 1 = Facebook, 2 = Picasa, 3 = Dropbox, 4 = SkyDrive, otherwise local.
    private int getSourceType(Path childPath) {
        // Source is decided by the path prefix alone; for example, "/local/image/item/42" matches
        // none of these and gets LOCAL_SOURCE.
        if (childPath.toString().startsWith("/picasa")) {
            return 2;
        } else if (childPath.toString().startsWith("/asus")) {
            return 0;
        } else if (childPath.toString().startsWith("/dropbox")) {
            return 3;
        } else if (childPath.toString().startsWith("/facebook")) {
            return 1;
        } else if (childPath.toString().startsWith("/skydrive")) {
            return 4;
        }

        return LOCAL_SOURCE;
    }

    /**
     * Keeps images whose bucket name doesn't start with "P_" and that either lie outside
     * "/DCIM/Camera/P_" or sit in a bucket named "Camera", which is the complement of the burst
     * selection.
     */
    private String getSelection() {
        return
                ImageColumns.BUCKET_DISPLAY_NAME + " NOT LIKE 'P!_%' ESCAPE '!'  AND "
                        + " ( "
                        + ImageColumns.DATA
                        + " NOT LIKE '%/DCIM/Camera/P!_%' ESCAPE '!'  OR "
                        + ImageColumns.BUCKET_DISPLAY_NAME + " LIKE 'Camera' )";
    }

    @Override
    public Path getPath() {
        return mPath;
    }

    @Override
    public String getName() {
        // The title comes from a string resource, so it follows the device locale.
        return mEphotoAPP.getResources().getString(R.string.album_cluster_recently);
    }

    /**
     * Callers compare the returned version with their last one to know whether to fetch again.
     */
    @Override
    public long reload() {
        // All three flags are cleared together, so one version bump covers changes from any source
        // and the count is recomputed on the next call.
        if (mImageNotifier.isDirty() || mVideoNotifier.isDirty() || mBUDDYBUZZNotifier.isDirty() ) {
            mImageNotifier.clearDirty();
            mVideoNotifier.clearDirty();
            mBUDDYBUZZNotifier.clearDirty();
            mDataVersion = nextVersionNumber();
            mRecentAlbumCount = INVALID_COUNT;
        }
        return mDataVersion;
    }

}
