// Base of the Facebook and Flickr album sets: the albums of one user, read from the social network
// albums table; only albums holding photos are listed.
package com.teltario.ephoto.cloud.SNS;

import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CFS.SyncFuture;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;
import com.teltario.provider.SocialNetworkContract;

import java.util.ArrayList;

/**
 * Keeps the album list of one user on one network. reload rebuilds the list from the provider when
 * its notifier on the albums table is dirty or the sort type has changed. Subclasses supply the
 * web source, the source column value, the display name and the album class.
 */
public abstract class SNSAlbumSet extends MediaSet {
    /**
     * These are the columns cursorToObject reads; media_count, created_time and modified_time come
     * back as strings and are parsed there.
     */
    private static final String[] ALBUM_PROJECTION = {
            "_id", "album_id", "album_name", "cover", "media_count", "description", "location",
            "created_time", "modified_time"
    };

    protected final EPhotoApp mApplication;
    private final ChangeNotifier mNotifier;
    private final String mName;
    private final String mUserId;
    private final String mAccountName;
    /**
     * reload replaces this list as a whole and never edits it in place, so the indexes given to
     * getSubMediaSet refer to the list from the last reload.
     */
    private ArrayList<SNSMediaAlbum> mAlbums = new ArrayList<SNSMediaAlbum>();
    private int mSortType = SORT_BY_TIME_DESC;
    /**
     * setSortType sets this flag so that the next reload rebuilds the list even when the albums
     * table has not changed.
     */
    private boolean mSortNotify = false;
    /**
     * Holds the last result passed to the sync callback; it stays 0 until a sync has finished.
     */
    private int mSyncResult;
    /** The web source code of the network, and its "source" column value in the albums table. */
    private final int mWebSource;
    private final String mSourceColumn;

    protected SNSAlbumSet(Path path, String userId, EPhotoApp application, int webSource,
            String sourceColumn, int nameId) {
        super(path, nextVersionNumber());
        mApplication = application;
        mUserId = userId;
        mWebSource = webSource;
        mSourceColumn = sourceColumn;
        // The account is resolved once from the user id, and every album that loadSubMediaSets
        // creates gets this name.
        mAccountName = WebServiceStub.getAccountNameByUserId(webSource, userId,
                application.getAndroidContext());
        mNotifier = new ChangeNotifier(this, SocialNetworkContract.Albums.CONTENT_URI, application);
        mName = application.getResources().getString(nameId);
    }

    /** A new album of this network at path. */
    protected abstract SNSMediaAlbum newAlbum(Path path, SNSAlbumData data, String account);

    @Override
    public MediaSet getSubMediaSet(int index) {
        return mAlbums.get(index);
    }

    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getCurrentAccount() {
        return mAccountName;
    }

    @Override
    public void setSortType(int sortType) {
        // The new order takes effect only at the next reload; until then getSubMediaSet keeps the
        // old order.
        mSortType = sortType;
        mSortNotify = true;
    }

    @Override
    public long reload() {
        // Either a table change or a new sort order rebuilds the list and gives a new data
        // version. Otherwise the old version comes back, so callers can tell that nothing changed.
        if (mNotifier.isDirty() || mSortNotify) {
            mAlbums = loadSubMediaSets();
            mDataVersion = nextVersionNumber();
            mSortNotify = false;
        }
        return mDataVersion;
    }

    private ArrayList<SNSMediaAlbum> loadSubMediaSets() {
        // The method queries the provider, so it must not run on the render thread.
        Utils.assertNotInRenderThread();
        // Any sort type other than SORT_BY_TIME_ASC falls back to newest first.
        String sortOrder = mSortType == SORT_BY_TIME_ASC ? "created_time ASC" : "created_time DESC";
        ArrayList<SNSAlbumData> buffer = new ArrayList<SNSAlbumData>();
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(
                    SocialNetworkContract.Albums.CONTENT_URI, ALBUM_PROJECTION,
                    "source = ? AND author_id = ?", new String[] { mSourceColumn, mUserId }, sortOrder);
            // A null cursor gives an empty list, so the set shows no albums instead of failing.
            if (cursor == null) {
                Log.w(getClass().getSimpleName(), "cannot open the social network albums");
                return new ArrayList<SNSMediaAlbum>();
            }
            while (cursor.moveToNext()) {
                SNSAlbumData data = cursorToObject(cursor);
                // Albums with a zero or unparsable media count are dropped; for example, a row
                // whose media_count is "0" or "n/a" is never listed.
                if (data.numPhotos > 0) {
                    buffer.add(data);
                }
            }
        } finally {
            Utils.closeSilently(cursor);
        }

        ArrayList<SNSMediaAlbum> albums = new ArrayList<SNSMediaAlbum>();
        DataManager dataManager = mApplication.getDataManager();
        for (SNSAlbumData data : buffer) {
            // The album path is this set's path plus the album row _id. For example,
            // /facebook/all/123 with row 7 gives /facebook/all/123/7, which is the form SNSSource
            // matches as an album.
            Path childPath = mPath.getChild(data.id);
            MediaObject cached = dataManager.peekMediaObject(childPath);
            SNSMediaAlbum album;
            // When the data manager already returns an album for this path, that album is updated
            // with the fresh row and reused. Otherwise the subclass builds a new one.
            if (cached instanceof SNSMediaAlbum) {
                album = (SNSMediaAlbum) cached;
                album.updateContent(data);
            } else {
                album = newAlbum(childPath, data, mAccountName);
            }
            albums.add(album);
        }
        // Each album is reloaded only after the whole list is built, so every album's version
        // reflects its own notifier on the media table.
        for (SNSMediaAlbum album : albums) {
            album.reload();
        }
        return albums;
    }

    /** The album row of a provider _id, or null. */
    public static SNSAlbumData getAlbumData(ContentResolver resolver, long id) {
        Cursor cursor = null;
        try {
            // Only the first matching row is read. A null cursor or no row gives null, and the
            // cursor is closed in either case.
            cursor = resolver.query(SocialNetworkContract.Albums.CONTENT_URI, ALBUM_PROJECTION,
                    "_id = ?", new String[] { String.valueOf(id) }, null);
            return cursor != null && cursor.moveToNext() ? cursorToObject(cursor) : null;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /** A count or time that is not a number leaves the album empty, so it is not listed. */
    private static SNSAlbumData cursorToObject(Cursor cursor) {
        SNSAlbumData data = new SNSAlbumData();
        data.id = cursor.getLong(cursor.getColumnIndex("_id"));
        data.aid = cursor.getString(cursor.getColumnIndex("album_id"));
        data.title = cursor.getString(cursor.getColumnIndex("album_name"));
        data.thumbnailUrl = cursor.getString(cursor.getColumnIndex("cover"));
        data.summary = cursor.getString(cursor.getColumnIndex("description"));
        data.locationString = cursor.getString(cursor.getColumnIndex("location"));
        data.supportComment = true;
        // The three values are parsed in order. If media_count fails, both dates stay 0; if a
        // later date fails, numPhotos is also reset to 0.
        try {
            data.numPhotos = Integer.parseInt(cursor.getString(cursor.getColumnIndex("media_count")));
            data.datePublished = Long.parseLong(cursor.getString(cursor.getColumnIndex("created_time")));
            data.dateUpdated = Long.parseLong(cursor.getString(cursor.getColumnIndex("modified_time")));
        } catch (NumberFormatException e) {
            data.numPhotos = 0;
        }
        return data;
    }

    /** Syncs the user's albums when the social network service is bound. */
    @Override
    public Future<Integer> requestSync(final SyncListener listener) {
        // The cast assumes the Android context is an EPhotoAppImpl. When the service is not
        // available, no sync starts and the listener is never called.
        if (((EPhotoAppImpl) mApplication.getAndroidContext()).isSNSServiceAvailable()) {
            WebServiceStub.startSyncAll(mWebSource, mAccountName, mUserId,
                    mApplication.getAndroidContext(), new WebServiceStub.SyncServiceListener() {
                        @Override
                        public void onSyncDone(int result) {
                            // The result is stored before the listener is notified, so from then
                            // on the future's get returns this result.
                            mSyncResult = result;
                            listener.onSyncDone(SNSAlbumSet.this, result);
                        }
                    });
        }
        // The future is returned at once and does not wait. Its get returns whatever mSyncResult
        // holds at the moment of the call, which is 0 before any sync has finished.
        return new SyncFuture() {
            @Override
            public Integer get() {
                return mSyncResult;
            }
        };
    }
}
