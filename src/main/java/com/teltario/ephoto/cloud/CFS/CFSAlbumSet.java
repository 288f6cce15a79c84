// The folders of one cloud-storage cloud, read from the CFS folder table; each cloud passes its
// name, cloud_type and sync source, and makes its albums.
package com.teltario.ephoto.cloud.CFS;

import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;

import java.util.ArrayList;

/**
 * Subclasses supply the name resource, the cloud_type filter and the sync source through the
 * protected constructor, and override newAlbum. The album list is rebuilt only inside reload, so
 * getSubMediaSet and getSubMediaSetCount see the list from the last rebuild, which is empty before
 * the first reload.
 */
public abstract class CFSAlbumSet extends MediaSet {
    private static final String TAG = "CFSAlbumSet";

    protected EPhotoApp mApplication;
    protected ChangeNotifier mNotifier;
    /**
     * Watches the file table, so file changes also make reload rebuild the list; which folders
     * appear depends on each folder's file count.
     */
    protected ChangeNotifier mCoverNotifier;
    /** MEDIA_TYPE_IMAGE, MEDIA_TYPE_VIDEO or MEDIA_TYPE_ALL, from the set's path. */
    protected int mType;
    protected String mName;
    protected int mSortType = SORT_BY_TIME_DESC;
    /**
     * Set by setSortType so the next reload rebuilds even when neither table changed; reload
     * clears it after rebuilding.
     */
    protected boolean mSortNotify = false;
    protected ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>();
    /**
     * Ids of folders that held media at some load; loadAlbums adds each id once and never removes
     * one.
     */
    protected ArrayList<Long> mAlbumIds = new ArrayList<Long>();
    protected MediaSet.SyncListener mSyncListener;
    protected boolean mIsImageSyncDone;
    /**
     * Both flags must be true for FUTURE_STUB to report done; mSyncResult keeps the result of the
     * video pass only.
     */
    protected boolean mIsVideoSyncDone;
    protected int mSyncResult;

    /**
     * Static, so every instance shares them; setCursorIndex fills them from a cursor and
     * cursorToAlbumObject reads them, so it must run first on each cursor.
     */
    private static int Column_ID;
    private static int Column_Name;

    /**
     * Matched against the folder table's cloud_type column in loadAlbums.
     */
    private int mCloudType;
    /**
     * Passed to both WebServiceStub sync calls in requestSync.
     */
    private int mSyncSource;

    public CFSAlbumSet(Path path, long version) {
        super(path, version);
    }

    /** The set of the folder rows with cloudType; syncs go to syncSource. */
    protected CFSAlbumSet(Path path, EPhotoApp application, int nameId, int cloudType,
            int syncSource) {
        super(path, nextVersionNumber());
        mApplication = application;
        // The folder-table notifier and the file-table notifier both feed the dirty check in
        // reload.
        mNotifier = new ChangeNotifier(this, CFSScheme.FOLDER_URI, application);
        mCoverNotifier = new ChangeNotifier(this, CFSScheme.FILE_URI, application);
        mType = getTypeFromPath(path);
        mName = application.getResources().getString(nameId);
        mCloudType = cloudType;
        mSyncSource = syncSource;
    }

    /** "/cloud/image" holds images, "/cloud/video" videos, anything else both. */
    protected static int getTypeFromPath(Path path) {
        // For the path "/asus/image" the segments are "asus" and "image", so the set is
        // image-only; "/asus/all" falls through to MEDIA_TYPE_ALL.
        String[] segments = path.split();
        if (segments.length > 1) {
            if ("image".equals(segments[1])) {
                return MEDIA_TYPE_IMAGE;
            } else if ("video".equals(segments[1])) {
                return MEDIA_TYPE_VIDEO;
            }
        }
        return MEDIA_TYPE_ALL;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        // Indexes the list from the last reload; an index at or past getSubMediaSetCount makes
        // ArrayList throw.
        return mAlbums.get(index);
    }

    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    /** Takes effect at the next reload, which then rebuilds the list. */
    @Override
    public void setSortType(int sortType) {
        mSortType = sortType;
        mSortNotify = true;
    }

    /** The album of a folder row; the per-cloud sets make their own album class. */
    protected MediaSet newAlbum(Path path, AlbumEntry entry) {
        // loadAlbums calls this for every folder not already cached as a CFSAlbum, so a subclass
        // whose set reaches loadAlbums must override it.
        throw new UnsupportedOperationException();
    }

    /** The folders of the cloud_type that hold at least one image or video. */
    private ArrayList<MediaSet> loadAlbums() {
        // Runs one folder query plus one count query per folder, so it must stay off the render
        // thread.
        Utils.assertNotInRenderThread();
        // Any sort type other than name or oldest-first falls back to newest-first.
        String sortOrder = "createtime DESC";
        if (mSortType == SORT_BY_NAME) {
            sortOrder = "name ASC";
        } else if (mSortType == SORT_BY_TIME_ASC) {
            sortOrder = "createtime ASC";
        }
        ArrayList<AlbumEntry> entries = new ArrayList<AlbumEntry>();
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(CFSScheme.FOLDER_URI,
                    CFSScheme.ALBUM_PROJECTION, "cloud_type=?",
                    new String[] { String.valueOf(mCloudType) }, sortOrder);
            // With no provider the list comes back empty, and reload still advances the version.
            if (cursor == null) {
                Log.w(TAG, "cannot open the cloud storage provider");
                return new ArrayList<MediaSet>();
            }
            setCursorIndex(cursor);
            while (cursor.moveToNext()) {
                AlbumEntry entry = cursorToAlbumObject(cursor);
                // One extra query per folder; a folder holding only files of other mimetypes gets
                // numPhotos 0 and no album.
                CFSScheme.loadFilesCount(mApplication, entry);
                if (entry.numPhotos > 0) {
                    entries.add(entry);
                    if (!mAlbumIds.contains(entry.id)) {
                        mAlbumIds.add(entry.id);
                    }
                }
            }
        } finally {
            Utils.closeSilently(cursor);
        }

        // Reusing the album the DataManager already holds at the child path keeps one object per
        // path; updateContent refreshes its folder row instead of building a second album.
        ArrayList<MediaSet> albums = new ArrayList<MediaSet>();
        DataManager dm = mApplication.getDataManager();
        for (AlbumEntry entry : entries) {
            // A set at "/asus/image" with folder id 42 gives "/asus/image/42", which CFSSource
            // resolves to an image-only album of folder 42.
            Path childPath = mPath.getChild(entry.id);
            MediaObject cached = dm.peekMediaObject(childPath);
            if (cached instanceof CFSAlbum) {
                ((CFSAlbum) cached).updateContent(entry);
                albums.add((CFSAlbum) cached);
            } else {
                albums.add(newAlbum(childPath, entry));
            }
        }
        // Each album reloads its own contents before the new list replaces mAlbums.
        for (MediaSet album : albums) {
            album.reload();
        }
        return albums;
    }

    /** Reloads the folders when a table or the sort type changed. */
    @Override
    public long reload() {
        // Only a rebuild advances mDataVersion, so callers comparing versions see a change only
        // when the list was rebuilt.
        if (mNotifier.isDirty() || mCoverNotifier.isDirty() || mSortNotify) {
            mAlbums = loadAlbums();
            mDataVersion = nextVersionNumber();
            mSortNotify = false;
        }
        return mDataVersion;
    }

    /** The folder row of an id, or null. */
    public static AlbumEntry getAlbumData(ContentResolver cr, long id) {
        Cursor cursor = null;
        try {
            // Only the first matching row is read.
            cursor = cr.query(CFSScheme.FOLDER_URI, CFSScheme.ALBUM_PROJECTION, "_id=?",
                    new String[] { String.valueOf(id) }, null);
            if (cursor == null || !cursor.moveToNext()) {
                return null;
            }
            // The static indexes are reset from this cursor before reading, since another cursor
            // may have set them last.
            setCursorIndex(cursor);
            return cursorToAlbumObject(cursor);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    protected static void setCursorIndex(Cursor cursor) {
        // getColumnIndex gives -1 for a missing column, so cursors must carry "_id" and "name", as
        // ALBUM_PROJECTION does.
        Column_ID = cursor.getColumnIndex("_id");
        Column_Name = cursor.getColumnIndex("name");
    }

    protected static AlbumEntry cursorToAlbumObject(Cursor cursor) {
        AlbumEntry entry = new AlbumEntry();
        entry.id = cursor.getLong(Column_ID);
        entry.title = cursor.getString(Column_Name);
        return entry;
    }

    /** Syncs the cloud's images, then its videos; the listener hears the video result. */
    @Override
    public Future<Integer> requestSync(MediaSet.SyncListener listener) {
        // A new request replaces the previous listener and resets both flags, so a late callback
        // from an earlier sync reports to the new listener.
        mSyncListener = listener;
        mIsImageSyncDone = false;
        mIsVideoSyncDone = false;
        // When the service is unavailable no sync starts, and the listener hears SYNC_RESULT_ERROR
        // at once on the caller's thread.
        if (((EPhotoAppImpl) mApplication.getAndroidContext()).isCFSServiceAvailable()) {
            WebServiceStub.startSyncAllImage(mSyncSource, mApplication.getAndroidContext(),
                    new WebServiceStub.SyncServiceListener() {
                        @Override
                        public void onSyncDone(int result) {
                            mIsImageSyncDone = true;
                            WebServiceStub.startSyncAllVideo(mSyncSource,
                                    mApplication.getAndroidContext(), mCloudVideoListener);
                        }
                    });
        } else {
            mIsImageSyncDone = true;
            mCloudVideoListener.onSyncDone(SYNC_RESULT_ERROR);
        }
        return FUTURE_STUB;
    }

    /**
     * Holds the lock on the set so the flag, the result and the listener call happen together.
     */
    private final WebServiceStub.SyncServiceListener mCloudVideoListener = new WebServiceStub.SyncServiceListener() {
        @Override
        public void onSyncDone(int result) {
            synchronized (CFSAlbumSet.this) {
                mIsVideoSyncDone = true;
                mSyncResult = result;
                if (mSyncListener != null) {
                    mSyncListener.onSyncDone(CFSAlbumSet.this, result);
                }
            }
        }
    };

    /** Syncs run asynchronously; this reports the last result received. */
    protected final Future<Integer> FUTURE_STUB = new SyncFuture() {
        @Override
        public boolean isDone() {
            // False from requestSync until the video callback arrives, including on the error
            // path.
            return mIsImageSyncDone && mIsVideoSyncDone;
        }

        @Override
        public Integer get() {
            // Zero before any sync has reported.
            return mSyncResult;
        }
    };
}
