// Base of the Facebook and Flickr albums: the rows of the social network media table whose
// raw_album_id is the album's row id, as the network's images under its item path.
package com.teltario.ephoto.cloud.SNS;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;
import com.teltario.provider.SocialNetworkContract;

import java.util.ArrayList;

/**
 * Holds one album's photos. getMediaItem pages through the media-table rows whose raw_album_id
 * equals the album row id and turns each into a network-specific image under the item root. The
 * inherited reload moves the version when the media-table notifier is dirty.
 */
public abstract class SNSMediaAlbum extends SNSAlbum {
    /**
     * These are the columns cursorToObject reads; width and height come back as strings.
     */
    private static final String[] PHOTO_PROJECTION = {
            "_id", "media_id", "raw_album_id", "album_id", "thumbnail_url", "media_url",
            "created_time_stamp", "width", "height", "media_name", "media_mimetype",
            "thumbnail_data", "user_name"
    };

    protected final EPhotoApp mApplication;
    private final String mAccountName;
    /**
     * This is the root of item paths, for example /facebook/item, so the image for row 42 lives at
     * /facebook/item/42 whichever album lists it.
     */
    private final Path mItemRoot;

    protected SNSMediaAlbum(Path path, EPhotoApp application, SNSAlbumData entry, String account,
            Path itemRoot) {
        super(path, nextVersionNumber());
        mItemRoot = itemRoot;
        mApplication = application;
        mResolver = application.getContentResolver();
        mData = entry;
        mAccountName = account;
        // The notifier watches the whole media table, so a change to any album's photos marks this
        // album dirty.
        mNotifier = new ChangeNotifier(this, SocialNetworkContract.Media.CONTENT_URI, application);
    }

    /** A new image of this network at path. */
    protected abstract SNSCloudImage newImage(Path path, SNSPhotoEntry entry);

    @Override
    public String getCurrentAccount() {
        return mAccountName;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        // The default order is newest first.
        return getMediaItem(start, count, SORT_BY_TIME_DESC);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, int sortType) {
        Utils.assertNotInRenderThread();
        // Any sort type other than SORT_BY_TIME_ASC gives newest first.
        String sortOrder = sortType == SORT_BY_TIME_ASC ? "created_time_stamp ASC"
                : "created_time_stamp DESC";
        // Paging goes to the provider as URI query parameters rather than in the selection; for
        // example, start 20 and count 10 append offset=20 and limit=10.
        Uri uri = SocialNetworkContract.Media.DETAIL_CONTENT_URI.buildUpon()
                .appendQueryParameter("offset", String.valueOf(start))
                .appendQueryParameter("limit", String.valueOf(count)).build();
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        DataManager dataManager = mApplication.getDataManager();
        Cursor cursor = null;
        try {
            // Rows are selected by the album's provider row id, not by the network's album id.
            cursor = mResolver.query(uri, PHOTO_PROJECTION, "raw_album_id = ?",
                    new String[] { String.valueOf(mData.id) }, sortOrder);
            // A null cursor skips the loop and returns an empty list.
            while (cursor != null && cursor.moveToNext()) {
                SNSPhotoEntry entry = cursorToObject(cursor);
                Path childPath = mItemRoot.getChild(entry.id);
                MediaObject cached = dataManager.peekMediaObject(childPath);
                // When the data manager already returns an image for this path, that image is
                // refreshed with the new row and reused instead of building a second object for
                // the same path.
                if (cached instanceof SNSCloudImage) {
                    ((SNSCloudImage) cached).updateContent(entry);
                    items.add((SNSCloudImage) cached);
                } else {
                    items.add(newImage(childPath, entry));
                }
            }
        } catch (NumberFormatException e) {
            // A width or height that is not a number stops the page at that row; the items read
            // before it are still returned.
            Log.e(getClass().getSimpleName(), "getMediaItem exception: " + e.toString());
        } finally {
            Utils.closeSilently(cursor);
        }
        return items;
    }

    /** The media row of a provider _id, or null. */
    public static SNSPhotoEntry getPhotoEntry(ContentResolver resolver, long id) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(SocialNetworkContract.Media.DETAIL_CONTENT_URI,
                    PHOTO_PROJECTION, "_id = ?", new String[] { String.valueOf(id) }, null);
            // Only the first matching row is read, and a null cursor or no row gives null. Unlike
            // getMediaItem, a bad width or height is not caught here, so the NumberFormatException
            // reaches the caller.
            return cursor != null && cursor.moveToNext() ? cursorToObject(cursor) : null;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    private static SNSPhotoEntry cursorToObject(Cursor cursor) {
        SNSPhotoEntry entry = new SNSPhotoEntry();
        entry.id = cursor.getLong(cursor.getColumnIndex("_id"));
        entry.mediaId = cursor.getString(cursor.getColumnIndex("media_id"));
        entry.albumId = cursor.getLong(cursor.getColumnIndex("raw_album_id"));
        entry.aid = cursor.getString(cursor.getColumnIndex("album_id"));
        entry.contentType = cursor.getString(cursor.getColumnIndex("media_mimetype"));
        entry.thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnail_url"));
        entry.contentUrl = cursor.getString(cursor.getColumnIndex("media_url"));
        // The same URL serves as both the screennail and the full content.
        entry.screennailUrl = entry.contentUrl;
        // created_time_stamp stands in for all three dates.
        entry.datePublished = cursor.getLong(cursor.getColumnIndex("created_time_stamp"));
        entry.dateUpdated = entry.datePublished;
        entry.dateTaken = entry.datePublished;
        entry.title = cursor.getString(cursor.getColumnIndex("media_name"));
        // This is the path of the locally downloaded thumbnail file; when it is null,
        // SNSCloudImage offers no thumbnail.
        entry.cachePathname = cursor.getString(cursor.getColumnIndex("thumbnail_data"));
        // A row without a size keeps its photo, with width and height 0 (unknown).
        String width = cursor.getString(cursor.getColumnIndex("width"));
        String height = cursor.getString(cursor.getColumnIndex("height"));
        // An empty value becomes 0, but a non-empty value that is not a number throws
        // NumberFormatException.
        entry.width = TextUtils.isEmpty(width) ? 0 : Integer.parseInt(width);
        entry.height = TextUtils.isEmpty(height) ? 0 : Integer.parseInt(height);
        entry.syncAccount = cursor.getString(cursor.getColumnIndex("user_name"));
        // The summary is always empty for these photos.
        entry.summary = "";
        return entry;
    }
}
