/*
 * Keeps a list of Omlet albums behind a change notifier and hands them out sorted, reloading when
 * the notifier reports a change. reload() either loads synchronously through the subclass's
 * loadSubMediaSets() on first use, or asks the subclass to run a background load tagged with an
 * incremented serial. getSubMediaSet() sorts a snapshot of mAlbums and caches each sorted copy per
 * sort type in mRecordItems, but only while mDataVersion is unchanged. The static helpers turn
 * cursor rows into blob URIs, ask the IOsmService which blobs are present, and send one request
 * for the missing ones.
 */
package com.teltario.ephoto.omlet;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.util.SparseArray;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.AsyncTaskUtil;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.coremedia.iso.Hex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import mobisocial.osm.IOsmService;

public abstract class OmletAlbumSet extends MediaSet {
    protected static final String[] OMLET_ALBUM_PROJECTION = {"Id", "Name", "Favorite", "numUnread", "Identifier", "NumUnreadPictures", "NumUnreadGifs", "NumUnreadVideos", "ThumbnailHash", "MemberCount", "RenderableTime"};
    protected EPhotoApp mApplication;
    protected ArrayList<OmletAlbum> mAlbums;
    /**
     * Cleared and set to null whenever reload() starts a new load round.
     */
    protected ArrayList<OmletAlbum> mAlbumsToUpdate;
    protected ChangeNotifier mNotifier;
    /**
     * Sorted copies of mAlbums keyed by sort type. getSubMediaSet() reads and fills it under its
     * own monitor, and reload() empties it when a first, synchronous load begins.
     */
    protected final SparseArray<ArrayList<OmletAlbum>> mRecordItems = new SparseArray<>(3);
    protected int mSortType = SORT_BY_TIME_DESC;
    /**
     * Set by setSortType(). The next reload() consumes it by taking a new data version, so
     * observers see the order change.
     */
    protected boolean mSortNotify = false;
    /**
     * Incremented on each reload() that starts a new load, then passed to
     * executeLoadSubMediaSetsTask().
     */
    protected volatile int mLoadSubMediaSetsSerial = 0;
    protected volatile boolean mFirstInitComplete = false;
    /**
     * While this is above zero and albums already exist, reload() starts no new load and only
     * re-marks the notifier dirty.
     */
    protected final AtomicInteger mTaskCount = new AtomicInteger(0);

    public OmletAlbumSet(Path path, EPhotoApp app) {
        super(path, MediaSet.nextVersionNumber());
        this.mApplication = app;
    }

    public MediaSet getSubMediaSet(int index) {
        return getSubMediaSet(index, this.mSortType);
    }

    /**
     * The index wraps modulo the list size: with 5 albums, index 7 returns the album at position
     * 2. Returns null when there are no albums.
     */
    public MediaSet getSubMediaSet(int index, int sortType) {
        ArrayList<OmletAlbum> albums;
        MediaSet mediaSet = null;
        synchronized (this.mRecordItems) {
            albums = this.mRecordItems.get(sortType);
            if (albums != null) {
                if (albums.size() > 0) {
                    mediaSet = albums.get(index % albums.size());
                }
            } else {
                // Ascending time order is built by reversing the cached descending list instead of
                // sorting again. With no descending list cached, it falls through to a full sort.
                if (sortType == SORT_BY_TIME_ASC) {
                    // Reverse of the time-sorted list, if that one is already cached
                    synchronized (this) {
                        albums = this.mRecordItems.get(SORT_BY_TIME_DESC);
                        if (albums != null) {
                            int N = albums.size();
                            ArrayList<OmletAlbum> reversedAlbums = new ArrayList<>(N);
                            for (int i = N - 1; i >= 0; i--) {
                                reversedAlbums.add(albums.get(i));
                            }
                            // The reversed list is cached under SORT_BY_TIME_ASC even when it is
                            // empty. Later calls then reuse it without sorting again.
                            this.mRecordItems.put(SORT_BY_TIME_ASC, reversedAlbums);
                            if (reversedAlbums.size() <= 0) {
                                return null;
                            }
                            mediaSet = reversedAlbums.get(index % reversedAlbums.size());
                            return mediaSet;
                        }
                    }
                }
                OmletAlbumComparator comparatorRef = null;
                switch (sortType) {
                    case SORT_BY_NAME:
                        comparatorRef = new OmletAlbumComparator(SORT_BY_NAME);
                        break;
                    case SORT_BY_TIME_DESC:
                        comparatorRef = new OmletAlbumComparator(SORT_BY_TIME_DESC);
                        break;
                    case SORT_BY_TIME_ASC:
                        comparatorRef = new OmletAlbumComparator(SORT_BY_TIME_ASC);
                        break;
                }
                long version;
                // The version is captured and mAlbums is copied under the lock, so the sort below
                // runs outside it on a private snapshot.
                synchronized (this) {
                    version = this.mDataVersion;
                    if (this.mAlbums != null) {
                        albums = new ArrayList<>(this.mAlbums.size());
                        for (int i = 0; i < this.mAlbums.size(); i++) {
                            albums.add(this.mAlbums.get(i));
                        }
                    } else {
                        albums = new ArrayList<>(0);
                    }
                }
                if (albums.size() > 0) {
                    Collections.sort(albums, comparatorRef);
                }
                // Only cache the sorted list if the data did not change meanwhile
                synchronized (this) {
                    // If a reload changed the data during the sort, this call still returns from
                    // the stale sort, but the list is not cached.
                    if (version == this.mDataVersion) {
                        this.mRecordItems.put(sortType, albums);
                    }
                }
                if (albums.size() > 0) {
                    mediaSet = albums.get(index % albums.size());
                }
            }
        }
        return mediaSet;
    }

    public int getSubMediaSetCount() {
        // The field is read once into a local, so a concurrent reassignment can't turn the null
        // check and the size() call into two different lists.
        ArrayList<OmletAlbum> albums = this.mAlbums;
        return albums != null ? albums.size() : 0;
    }

    protected synchronized void onLoadSubMediaSetsDone() {
    }

    public static long getTotalUsedCacheSize(ContentResolver resolver) {
        return 0;
    }

    public static long getTotalTargetCacheSize(ContentResolver resolver) {
        return 0;
    }

    /**
     * Returns mDataVersion after one of three paths: a synchronous first load, a background load
     * submitted to the subclass, or, while tasks are running, a deferred retry that only
     * re-dirties the notifier. With no notifier, only the current version is returned.
     */
    public long reload() {
        boolean isLoadSubMediaSets = false;
        boolean isLoadSubMediaSetsTaskSubmit = false;
        synchronized (this) {
            if (this.mNotifier != null) {
                if (this.mNotifier.isDirty()) {
                    // A new load starts only before the first load or when no counted tasks
                    // remain.
                    if (this.mAlbums == null || this.mTaskCount.intValue() <= 0) {
                        this.mLoadSubMediaSetsSerial++;
                        if (this.mAlbumsToUpdate != null) {
                            this.mAlbumsToUpdate.clear();
                            this.mAlbumsToUpdate = null;
                        }
                        onLoadSubMediaSetsDone();
                        // First load: the version is bumped and all cached sort orders are
                        // discarded before loading, so no sorted list from old data survives.
                        if (this.mAlbums == null) {
                            isLoadSubMediaSets = true;
                            this.mDataVersion = MediaSet.nextVersionNumber();
                            for (int i = 0; i < this.mRecordItems.size(); i++) {
                                ArrayList<OmletAlbum> recordItems = this.mRecordItems.get(this.mRecordItems.keyAt(i));
                                if (recordItems != null) {
                                    recordItems.clear();
                                }
                            }
                            this.mRecordItems.clear();
                            this.mSortNotify = false;
                        } else {
                            // Albums already exist, so the reload is done in the background by the
                            // subclass, and the current list stays visible in the meantime.
                            isLoadSubMediaSetsTaskSubmit = true;
                            if (this.mSortNotify) {
                                this.mDataVersion = MediaSet.nextVersionNumber();
                                this.mSortNotify = false;
                            }
                        }
                    } else {
                        // Tasks are still running: re-mark the notifier dirty for a later reload
                        new AsyncTask<Object, Void, Void>() {
                            protected Void doInBackground(Object... params) {
                                OmletAlbumSet.this.mNotifier.fakeChange();
                                return null;
                            }
                        }.execute(new Object[0]);
                        if (this.mSortNotify) {
                            this.mDataVersion = MediaSet.nextVersionNumber();
                            this.mSortNotify = false;
                        }
                        // Returns early, so none of the load steps below run in this call.
                        return this.mDataVersion;
                    }
                } else if (this.mSortNotify) {
                    this.mDataVersion = MediaSet.nextVersionNumber();
                    this.mSortNotify = false;
                }
            }
        }
        if (isLoadSubMediaSets) {
            // The load runs outside the lock, then notifyAll() wakes any thread waiting on this
            // object's monitor for the first list.
            this.mAlbums = loadSubMediaSets();
            synchronized (this) {
                notifyAll();
            }
        } else if (isLoadSubMediaSetsTaskSubmit) {
            // The serial is read after the increment above, so the task receives the number of the
            // round that started it.
            executeLoadSubMediaSetsTask(this.mLoadSubMediaSetsSerial);
        }
        return this.mDataVersion;
    }

    protected abstract void executeLoadSubMediaSetsTask(int i);

    protected abstract ArrayList<OmletAlbum> loadSubMediaSets();

    public void fakeChange() {
        if (this.mNotifier != null) {
            this.mNotifier.fakeChange();
        }
    }

    /**
     * The cache is not cleared: the next getSubMediaSet() call simply looks up, or builds, the
     * list for the new key.
     */
    public void setSortType(int sortType) {
        this.mSortType = sortType;
        this.mSortNotify = true;
    }

    /**
     * Returns one flag per cursor row, or null for a null or empty cursor, a missing service, or
     * any exception. As a side effect, it requests every blob found missing. The cursor's position
     * is moved by the walk and by requestBlobs().
     */
    protected static boolean[] countAvailableBlobs(EPhotoApp app, Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            IOsmService service = OmletServiceBinder.getInstance(app.getAndroidContext());
            if (service == null) {
                return null;
            }
            // Each row's hash is taken from the thumbnail column first, then the GIF hash, then
            // the file hash.
            int thumbnailhashColumn = cursor.getColumnIndex("thumbnailHash");
            int gifhashColumn = cursor.getColumnIndex("GifHash");
            int idColumn = cursor.getColumnIndex("Id");
            int feedIDColumn = cursor.getColumnIndex("FeedId");
            int senderIDColumn = cursor.getColumnIndex("senderId");
            int filehashColumn = cursor.getColumnIndex("FileHash");
            int index = 0;
            // The array is sized to the row count, so uris[i] matches cursor position i.
            // requestBlobs() relies on this through moveToPosition().
            Uri[] uris = new Uri[cursor.getCount()];
            while (true) {
                byte[] thumbnailHash = cursor.getBlob(thumbnailhashColumn);
                if (thumbnailHash == null) {
                    thumbnailHash = cursor.getBlob(gifhashColumn);
                }
                if (thumbnailHash == null) {
                    thumbnailHash = cursor.getBlob(filehashColumn);
                }
                int nextIndex = index + 1;
                // A row with none of the three hashes gets a null URI, which the availability
                // check counts as available.
                uris[index] = thumbnailHash != null ? Uri.parse("content://mobisocial.osm/blobs/" + Hex.encodeHex(thumbnailHash)) : null;
                if (!cursor.moveToNext()) {
                    boolean[] isBlobAvailableMulti = isBlobAvailableMulti(service, uris);
                    requestBlobs(app, cursor, isBlobAvailableMulti, uris, idColumn, feedIDColumn, senderIDColumn);
                    return isBlobAvailableMulti;
                }
                index = nextIndex;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Rows without a hash (null uri) are reported as available and are not sent to the service. */
    private static boolean[] isBlobAvailableMulti(IOsmService service, Uri[] uris) throws Exception {
        ArrayList<Uri> known = new ArrayList<>(uris.length);
        for (Uri uri : uris) {
            if (uri != null) {
                known.add(uri);
            }
        }
        // The service is asked only about the non-null URIs. k advances only on those, which keeps
        // the answers aligned: uris [a, null, b] with answers [true, false] gives [true, true,
        // false].
        boolean[] knownAvailable = known.isEmpty() ? new boolean[0] : service.isBlobAvailableMulti(known.toArray(new Uri[known.size()]));
        boolean[] result = new boolean[uris.length];
        for (int i = 0, k = 0; i < uris.length; i++) {
            result[i] = uris[i] == null || knownAvailable[k++];
        }
        return result;
    }

    /**
     * Checks the row at the cursor's current position. It returns true when no answer is possible:
     * a null cursor, no service, or no hash. When the blob is missing, it sends a request and
     * returns false.
     */
    protected static boolean isBlobAvailable(EPhotoApp app, Cursor cursor) {
        if (cursor == null) {
            return true;
        }
        boolean isAvailable = true;
        try {
            IOsmService service = OmletServiceBinder.getInstance(app.getAndroidContext());
            if (service == null) {
                return true;
            }
            int thumbnailhashColumn = cursor.getColumnIndex("thumbnailHash");
            int gifhashColumn = cursor.getColumnIndex("GifHash");
            int idColumn = cursor.getColumnIndex("Id");
            int feedIDColumn = cursor.getColumnIndex("FeedId");
            int senderIDColumn = cursor.getColumnIndex("senderId");
            int filehashColumn = cursor.getColumnIndex("FileHash");
            Uri uri = null;
            byte[] thumbnailHash = cursor.getBlob(thumbnailhashColumn);
            if (thumbnailHash == null) {
                thumbnailHash = cursor.getBlob(gifhashColumn);
            }
            if (thumbnailHash == null) {
                thumbnailHash = cursor.getBlob(filehashColumn);
            }
            if (thumbnailHash != null) {
                uri = Uri.parse("content://mobisocial.osm/blobs/" + Hex.encodeHex(thumbnailHash));
            }
            // If no hash was found, the row counts as available and no request is made.
            if (uri == null) {
                return true;
            }
            isAvailable = service.isBlobAvailable(uri);
            if (isAvailable) {
                return true;
            }
            // A request is sent only when a messenger can be obtained. The method still returns
            // false without one.
            Messenger messenger = OmletServiceBinder.getMessenger(app.getAndroidContext(), app.getDataManager());
            if (messenger != null) {
                service.requestBlob(uri, messenger, OmletItem.getBlobRequestData(cursor.getInt(idColumn), cursor.getInt(feedIDColumn), cursor.getInt(senderIDColumn), false));
            }
            return isAvailable;
        } catch (Exception e) {
            // An exception before the service call keeps the initial true, so a failed check never
            // reports a blob as missing.
            return isAvailable;
        }
    }

    /**
     * availability[i] must describe cursor row i and uris[i]. Missing entries are gathered into
     * parallel arrays of URIs and request bundles, then sent in a single batched call. It does
     * nothing when availability is null or every entry is true.
     */
    protected static void requestBlobs(EPhotoApp app, Cursor cursor, boolean[] availability, Uri[] uris, int column_id, int column_feed_id, int column_sender_id) {
        if (availability != null) {
            int i;
            int numUnablbes = 0;
            for (i = 0; i < availability.length; i++) {
                if (!availability[i]) {
                    numUnablbes++;
                }
            }
            if (numUnablbes > 0) {
                final Uri[] unavailabeUris = new Uri[numUnablbes];
                final Bundle[] datas = new Bundle[numUnablbes];
                int index = 0;
                for (i = 0; i < availability.length; i++) {
                    if (!availability[i]) {
                        // The cursor is repositioned so the id, feed and sender columns are read
                        // from the row that matches index i.
                        cursor.moveToPosition(i);
                        unavailabeUris[index] = uris[i];
                        int nextIndex = index + 1;
                        datas[index] = OmletItem.getBlobRequestData(cursor.getInt(column_id), cursor.getInt(column_feed_id), cursor.getInt(column_sender_id), false);
                        index = nextIndex;
                    }
                }
                Context context = app.getAndroidContext();
                final Messenger messenger = OmletServiceBinder.getMessenger(context, app.getDataManager());
                final IOsmService service = OmletServiceBinder.getInstance(context);
                if (service != null && messenger != null) {
                    // The batched request runs off the calling thread. Exceptions from the service
                    // call are dropped, so a failed request leaves the blobs simply unrequested.
                    AsyncTaskUtil.executeInParallel(new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... params) {
                            try {
                                service.requestBlobs(unavailabeUris, messenger, datas);
                            } catch (Exception e) {
                            }
                            return null;
                        }
                    }, new Void[0]);
                }
            }
        }
    }

    /** One Omlet album: a feed (chats) or a contact, with its cover, unread counts and first picture. */
    public static class OmletAlbumEntry extends com.teltario.ephoto.cloud.AlbumEntry {
        /** The newest picture's object id, or -1 when not known. */
        public int firstPictureId = -1;
        public int linkingTokenId = -1;
        public String coverUrl;
        public boolean isReadOnly;
        public int unread;
        /** Per feed id: unread pictures, GIFs and videos. */
        public SparseArray<int[]> feedIdToUnread;
        public String feedIdentifier;
    }
}
