/*
 * Presents the most-viewed table of the home-page provider as a media set, capped at 15 rows and
 * filtered by the app's device-photo and cloud-photo settings. getMediaItemCount caches its row
 * count in mMostAlbumCount, and reload resets that cache to -1 whenever mMostImageNotifier is
 * dirty. getMediaItem runs the same filter ordered by rank, skips to start, and builds items from
 * the rows. Paths that MediaSetUtils.isWebSource reports as web go to the data manager. Local
 * paths go through loadOrUpdateItem, which refreshes cached items from MediaStore and deletes rows
 * whose media is gone.
 */
package com.teltario.ephoto.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.EntrySchema;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.cloud.asus.AsusConstantValue;
import com.teltario.ephoto.cloud.asus.source.AsusImage;
import com.teltario.ephoto.cloud.dropbox.DropBoxConstantValue;
import com.teltario.ephoto.cloud.dropbox.DropBoxImage;
import com.teltario.ephoto.cloud.facebook.FacebookConstantValue;
import com.teltario.ephoto.cloud.facebook.FacebookImage;
import com.teltario.ephoto.cloud.picasa.PicasaConstantValue;
import com.teltario.ephoto.cloud.picasasource.PicasaImage;
import com.teltario.ephoto.cloud.skydrive.SkyDriveConstantValue;
import com.teltario.ephoto.cloud.skydrive.SkyDriveImage;
import com.teltario.ephoto.provider.HomePageImage;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.MediaSetUtils;

import java.util.ArrayList;
import com.teltario.ephoto.util.Log;

public class MostAlbum extends MediaSet {
    private static final String TAG = "MostAlbum";
    /**
     * Cached result of getMediaItemCount; -1 (INVALID_COUNT) forces a new query on the next call,
     * and reload sets it back to -1 when the notifier reports a change.
     */
    public int mMostAlbumCount = -1;
    private static final int LOCAL_SOURCE = 10;
    /**
     * Default sortType passed by getTotalMediaItem and the two-argument getMediaItem.
     */
    private static final int RANK_ORDER = 25;

    private static final int PIC_NUMBER_LIMIT = 15;
    private static final String PIC_NUMBER_LIMIT_STRING = Integer.toString(PIC_NUMBER_LIMIT);
    /**
     * Appended to the sort-order argument of every query here, so the order becomes e.g.
     * "image_date DESC, image_id DESC LIMIT 15", and no query returns more than 15 rows.
     */
    public static final String SQL_QUERY_LIMIT = " LIMIT " + PIC_NUMBER_LIMIT_STRING;

    private static final String ORDER_BY_TIME = "image_date DESC, image_id DESC";
    private static final String ORDER_BY_RANK = "image_rank DESC, image_date DESC";
    private static final String ORDER_BY_TIME_ASC = "image_date ASC, image_id DESC";
    private final static String ORDER_BY_NAME = "image_name";

    private static final Uri mBaseUri = HomePageImage.MostViewImage.CONTENT_URI;

    private static final Uri PICASA_PHOTOS_URI = PicasaConstantValue.PHOTOS_URI;
    private static final Uri WEBSTORGAE_PHOTOS_URI = AsusConstantValue.PHOTOS_URI;
    private static final Uri DROPBOX_PHOTOS_URI = DropBoxConstantValue.PHOTOS_URI;
    private static final Uri FACEBOOK_PHOTOS_URI = FacebookConstantValue.PHOTOS_URI;
    private static final Uri SKYDRIVE_PHOTOS_URI = SkyDriveConstantValue.PHOTOS_URI;
    /**
     * Column order must match the INDEX_ constants below: image_id is 0, image_path is 1 and
     * media_type is 5.
     */
    public final static String[] MOSTVIEW_PROJECTION = {
            "image_id",
            "image_path",
            "image_name",
            "image_date",
            "image_rank",
            "media_type"
    };
    /**
     * LIKE patterns bound as selection arguments; the query builders emit one "image_path LIKE ?"
     * per element, six in all, joined by OR.
     */
    public static final String[] WEB_ALBUM_PATH = {"%picasa%", "%asus%",
            "%dropbox%", "%facebook%", "%skydrive%",
            "%friends%"} ;

    /**
     * INDEX_ID and INDEX_IMAGE_ID both read column 0, image_id.
     */
    private static final int INDEX_ID = 0;
    private static final int INDEX_IMAGE_ID = 0;
    private static final int INDEX_PATH = 1;
    private static final int INDEX_TYPE = 5;

    protected static final int URI_IMAGE = 0;
    protected static final int URI_VIDEO = 1;

    private ContentResolver mResolver;
    private DataManager mDataManager;
    private static final EntrySchema SCHEMA = PhotoEntry.SCHEMA;
    private EPhotoApp mEphotoAPP;
    private static final Path IMAGE_ITEM_PATH = Path.fromString("/local/image/item");
    private static final Path VIDEO_ITEM_PATH = Path.fromString("/local/video/item");
    private static final Path PICASA_ITEM_PATH = Path.fromString("/Picasa/item");
    private static final int INVALID_COUNT = -1;

    private ChangeNotifier mMostImageNotifier;

    public MostAlbum(Path path, EPhotoApp application) {
        super(path, nextVersionNumber());
        Log.i(TAG,"MostAlbum Enter");
        mEphotoAPP = application;
        mDataManager = mEphotoAPP.getDataManager();
        mResolver = mEphotoAPP.getContentResolver();
        // Watches the same URI that the queries and deletes use; reload polls its dirty flag.
        mMostImageNotifier = new ChangeNotifier(this, mBaseUri,application);
    }

    @Override
    public int getMediaItemCount() {
        // Only queries when the cache is invalid, so repeated calls cost one provider query until
        // reload invalidates it.
        if (mMostAlbumCount == INVALID_COUNT) {
            String selection = null;
            String[] selectionArg = null;

            // Device only gives a "%local%" filter and cloud only gives the OR over
            // WEB_ALBUM_PATH. Both, or neither, leave selection null, so every row in the table is
            // counted.
            if (mEphotoAPP.isMostShowDevicePhotos()) {
                selection = " image_path LIKE '%local%' ";
                selectionArg = null;
            }

            if (mEphotoAPP.isMostShowCloudPhotos()) {
                StringBuilder select = new StringBuilder();

                int length = WEB_ALBUM_PATH.length;
                for (int i = 0; i < length - 1; i++) {
                    select.append("image_path LIKE ? OR ");
                }
                select.append("image_path LIKE ?"); //more than one album
                selection = select.toString();
                selectionArg = WEB_ALBUM_PATH;
            }

            if (mEphotoAPP.isMostShowCloudPhotos() && mEphotoAPP.isMostShowDevicePhotos()) {
                selection = null;
                selectionArg = null;
            }

            Cursor cursor = mResolver.query(mBaseUri, MOSTVIEW_PROJECTION,
                    selection, selectionArg, ORDER_BY_TIME + SQL_QUERY_LIMIT);
            // Returns 0 without caching it, so the next call queries again.
            if (cursor == null) {
                Log.w(TAG, "query fail");
                return 0;
            }
            try {
                // Never more than 15, because of the LIMIT in the sort order.
                mMostAlbumCount = cursor.getCount();
            } finally {
                cursor.close();
            }
        }

        return mMostAlbumCount;
    }

    public ArrayList<MediaItem> getTotalMediaItem() {
        // First 15 rows by rank, which is the whole album given the query limit.
        return getMediaItem(0, PIC_NUMBER_LIMIT, RANK_ORDER);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItem(start, count, RANK_ORDER);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, int sortType) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        // Zero or negative counts return an empty list without touching the provider.
        if (count < 1) {
            return list;
        }
        // The provider queries below block, so this must run off the render thread.
        EPhotoUtils.assertNotInRenderThread();
        String order = ORDER_BY_RANK;

        String selection = null;
        String[] selectionArg = null;

        // Same filter rules as getMediaItemCount, so both see the same rows.
        if (mEphotoAPP.isMostShowDevicePhotos()) {
            selection = " image_path LIKE '%local%' ";
            selectionArg = null;
        }
        if (mEphotoAPP.isMostShowCloudPhotos()) {
            StringBuilder select = new StringBuilder();

            int length = WEB_ALBUM_PATH.length;
            for (int i = 0; i < length - 1; i++) {
                select.append("image_path LIKE ? OR ");
            }
            select.append("image_path LIKE ?"); //more than one album
            selection = select.toString();
            selectionArg = WEB_ALBUM_PATH;
        }
        if (mEphotoAPP.isMostShowCloudPhotos() && mEphotoAPP.isMostShowDevicePhotos()) {
            selection = null;
            selectionArg = null;
        }

        Cursor cursor = mResolver.query(mBaseUri, MOSTVIEW_PROJECTION,
                selection, selectionArg, order + SQL_QUERY_LIMIT);
        // An empty or failed query yields an empty list; a non-null cursor is closed before
        // returning.
        if (cursor == null || cursor.getCount() == 0) {
            Log.w(TAG, "query fail: " + mBaseUri);
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        try {
            // The cursor starts at -1, so move(start) leaves it at start-1 and moveToNext lands on
            // row start; e.g. start=3 moves to position 2, then reads row 3.
            cursor.move(start);
            while (cursor.moveToNext()) {
                Path childPath = Path.fromString(cursor.getString(INDEX_PATH));
                long imageId = cursor.getLong(INDEX_IMAGE_ID);
                boolean isCloud = MediaSetUtils.isWebSource(childPath);

                MediaItem item = null;
                if (isCloud) {
                    // Web items come straight from the data manager, with no MediaStore check.
                    item = (MediaItem) mDataManager.getMediaObject(childPath);
                } else {
                    item = loadOrUpdateItem(childPath, imageId, cursor);
                }

                // Null items are logged and skipped, but they still use up count below, so the
                // list can be shorter than requested.
                if (item != null)
                    list.add(item);
                else {
                    Log.e(TAG, " childPath:" + childPath + " item:" + item);
                }

                // Stops after count rows have been read; otherwise the loop ends with the cursor,
                // after at most 15 rows.
                if (--count == 0) {
                    break;
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Builds a new LocalImage or LocalVideo when none is cached. When one is cached, it re-reads
     * that media's MediaStore row by id and updates the item in place. If the row no longer
     * exists, it deletes the most-viewed entry and returns null.
     */
    private MediaItem loadOrUpdateItem(Path childPath, long imageId,
                                       Cursor cursor) {
        LocalMediaItem item = (LocalMediaItem) peekMediaObject(childPath);
        if (item == null) {
            // Any media_type other than MEDIA_TYPE_IMAGE is treated as video.
            if (isImage(cursor.getInt(INDEX_TYPE))) {
                item = new LocalImage(childPath, mEphotoAPP, cursor.getInt(INDEX_ID));
            } else {
                item = new LocalVideo(childPath, mEphotoAPP, cursor.getInt(INDEX_ID));
            }
        } else {
            Cursor update_cursor;

            if (isImage(cursor.getInt(INDEX_TYPE))) {
                // Filters MediaStore by the image_id column read from the most-viewed row.
                update_cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,LocalImage.PROJECTION, "_id=" + cursor.getInt(0), null, null);
            } else {
                update_cursor = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, LocalVideo.PROJECTION, "_id=" + cursor.getInt(0), null, null);
            }

            if (update_cursor != null && update_cursor.getCount() > 0) {
                try {
                    // Moves from -1 onto the single matching row before updateContent reads it.
                    update_cursor.moveToNext();
                    item.updateContent(update_cursor);
                } finally {
                    update_cursor.close();
                }
            } else {
                if (update_cursor != null) {
                    update_cursor.close();
                }
                String where = "image_path =? ";
                String[] selectionArg = {item.getPath().toString()};
                // Removes the stale row and notifies observers of that URI. mMostImageNotifier was
                // given the same URI, and reload later drops the cached count.
                mResolver.delete(HomePageImage.MostViewImage.CONTENT_URI, where, selectionArg);
                mResolver.notifyChange(HomePageImage.MostViewImage.CONTENT_URI, null);
                item = null;
            }
        }
        return item;
    }

    /**
     * Queries the cloud table chosen by the path prefix and builds the matching cloud image type
     * from the first row. The passed-in item is returned unchanged when the cursor is null or
     * empty, as it is for local paths.
     */
    private MediaItem loadorUpdateCloudItem(Path childPath, long imageId, Cursor cursor, MediaItem item) {
        Cursor cloudCursor = getCloudCursor(childPath, imageId);
        if (cloudCursor != null) {
            try {
                if (cloudCursor.getCount() > 0 && cloudCursor.moveToFirst()) {
                    PhotoEntry entry = SCHEMA.cursorToObject(cloudCursor, new PhotoEntry());
                    switch (getSourceType(childPath)) {
                        case 0:
                            item = new AsusImage(childPath, mEphotoAPP, entry);
                            break;
                        case 1:
                            item = new FacebookImage(childPath, mEphotoAPP, entry);
                            break;
                        case 2:
                            item = new PicasaImage(childPath, mEphotoAPP, entry);
                            break;
                        case 3:
                            item = new DropBoxImage(childPath, mEphotoAPP, entry);
                            break;
                        case 4:
                            item = new SkyDriveImage(childPath, mEphotoAPP, entry);
                            break;
                        default:
                            item = null;
                    }
                }
            } finally {
                cloudCursor.close();
            }
        }
        return item;
    }

    /**
     * Casts the data manager's cached object to the concrete class for the path's source;
     * unmatched prefixes fall to the local branch.
     */
    private MediaItem peekMediaObject(Path childPath) {
        MediaItem item = null;

        switch (getSourceType(childPath)) {
            case 0:
                item = (AsusImage) mDataManager.peekMediaObject(childPath);
                break;
            case 1:
                item = (FacebookImage) mDataManager.peekMediaObject(childPath);
                break;
            case 2:
                item = (PicasaImage) mDataManager.peekMediaObject(childPath);
                break;
            case 3:
                item = (DropBoxImage) mDataManager.peekMediaObject(childPath);
                break;
            case 4:
                item = (SkyDriveImage) mDataManager.peekMediaObject(childPath);
                break;
            default:
                //local
                item = (LocalMediaItem) mDataManager.peekMediaObject(childPath);
                break;
        }
        return item;
    }

    private boolean isImage(int mediaType) {
        return mediaType == MEDIA_TYPE_IMAGE;
    }

    /**
     * Looks up the cloud photo whose _id equals imageId; for local paths no case matches and it
     * returns null.
     */
    private Cursor getCloudCursor(Path childPath, long imageId) {
        Cursor cursor = null;
        String selection = "_id =?";
        String[] selectionArgs = {String.valueOf(imageId)};
        switch (getSourceType(childPath)) {
            case 0:
                cursor = mResolver.query(WEBSTORGAE_PHOTOS_URI, SCHEMA.getProjection(), selection, selectionArgs, null);
                break;
            case 1:
                cursor = mResolver.query(FACEBOOK_PHOTOS_URI, SCHEMA.getProjection(), selection, selectionArgs, null);
                break;
            case 2:
                cursor = mResolver.query(PICASA_PHOTOS_URI, SCHEMA.getProjection(), selection, selectionArgs, null);
                break;
            case 3:
                cursor = mResolver.query(DROPBOX_PHOTOS_URI, SCHEMA.getProjection(), selection, selectionArgs, null);
                break;
            case 4:
                cursor = mResolver.query(SKYDRIVE_PHOTOS_URI, SCHEMA.getProjection(), selection, selectionArgs, null);
                break;

        }
        return cursor;
    }

    // 0 asus, 1 facebook, 2 picasa, 3 dropbox, 4 skydrive, otherwise local
    private int getSourceType(Path path) {
        // Matching is case-sensitive on the path string, so only lowercase prefixes such as
        // "/picasa/..." map to 2; anything unmatched stays 10 (LOCAL_SOURCE).
        int type = LOCAL_SOURCE;

        if (path.toString().startsWith("/picasa")) {
            type = 2;
        } else if (path.toString().startsWith("/asus")) {
            type = 0;
        } else if (path.toString().startsWith("/dropbox")) {
            type = 3;
        } else if (path.toString().startsWith("/facebook")) {
            type = 1;
        }else if (path.toString().startsWith("/skydrive")) {
            type = 4;
        }

        return type;
    }

    /**
     * Two placeholders, bound in order by getSelectionArg to 2 and 4.
     */
    private String getSelection() {
        return "(media_type = ? ) OR ( media_type = ? )";
    }

    private String[] getSelectionArg() {

        return new String[]{
                String.valueOf(2),
                String.valueOf(4)
        };
    }

    @Override
    public Path getPath() {
        return mPath;
    }

    @Override
    public String getName() {
        // Display name comes from the string resource, not from the path.
        return mEphotoAPP.getResources().getString(R.string.most_viewed);
    }

    @Override
    public long reload() {
        // A dirty notifier bumps the data version and invalidates the count. Callers compare the
        // returned version with the last one to detect a change.
        if (mMostImageNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            mMostAlbumCount = INVALID_COUNT;
        }
        return mDataVersion;
    }

}
