// A folder of a cloud-storage cloud: the CFS file rows whose folder_id is the folder's id; each
// cloud passes its sync source and item path, and makes its images.
package com.teltario.ephoto.cloud.CFS;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CloudAlbum;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;

import java.util.ArrayList;

/**
 * Lists the media rows of one cloud-storage folder from the CFS file table, filtered by folder_id
 * and by the mimetype code that the album's type selects, and pages through them with a limit
 * query parameter. getMediaItem reads each row with cursorToFileObject, which relies on the static
 * column indices that setCursorIndex fills in first. It then refreshes a cached CFSCloudImage from
 * the DataManager or asks newItem for a new item. reload gives a new data version only after the
 * change notifier reports a change. requestSync runs an image sync and then a video sync;
 * mVideoListener stores the final result and passes it on, and the returned future reads that
 * stored value.
 */
public class CFSAlbum extends CloudAlbum {
    private static final String TAG = "CFSAlbum";

    protected final EPhotoApp mApplication;
    protected final ContentResolver mResolver;
    /** MEDIA_TYPE_IMAGE, MEDIA_TYPE_VIDEO or MEDIA_TYPE_ALL, from the album set's path. */
    protected final int mType;
    /**
     * Watches the whole file URI; reload polls it to decide whether the data version moves.
     */
    protected final ChangeNotifier mNotifier;
    /**
     * Set by requestSync and read when a sync ends; while it is null the result is only stored.
     */
    protected MediaSet.SyncListener mSyncListener;
    /**
     * Written by mVideoListener and read by FUTURE_STUB; it stays 0 until a sync finishes.
     */
    protected int mSyncResult;

    /**
     * These indices are static, so every instance shares them and they describe whichever cursor
     * setCursorIndex saw last; Column_ID is protected so subclasses can read it too.
     */
    protected static int Column_ID;
    private static int Column_FolderID;
    private static int Column_Name;
    private static int Column_Mimetype;
    private static int Column_CreateTime;
    private static int Column_ModifyTime;
    private static int Column_Size;
    private static int Column_Width;
    private static int Column_Height;
    private static int Column_Latitude;
    private static int Column_Longitude;
    private static int Column_Thumbnail;
    private static int Column_File;
    private static int Column_Url;
    private static int Column_Account;

    /**
     * Both fields stay unset when only the public constructor runs; the subclass constructor fills
     * them in.
     */
    private int mSyncSource;
    /** The path every item of this cloud lives under. */
    private Path mItemPath;

    public CFSAlbum(Path path, EPhotoApp application, AlbumEntry entry, int type) {
        // A fresh version number makes each new album look changed to anything that caches by
        // version.
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = application.getContentResolver();
        mData = entry;
        mType = type;
        mNotifier = new ChangeNotifier(this, CFSScheme.FILE_URI, application);
    }

    /** A folder whose items live under itemPath; syncs go to syncSource. */
    protected CFSAlbum(Path path, EPhotoApp application, AlbumEntry entry, int type,
            int syncSource, Path itemPath) {
        this(path, application, entry, type);
        // Runs after the public constructor has set up the resolver, entry and notifier.
        mSyncSource = syncSource;
        mItemPath = itemPath;
    }

    @Override
    public long reload() {
        // Without a reported change the same version comes back, so callers can skip reloading.
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public int getMediaItemCount() {
        Cursor cursor = null;
        try {
            // Only _id is fetched, with the same selection getMediaItem uses, so the count matches
            // the rows it pages through; a null cursor counts as 0.
            cursor = mResolver.query(CFSScheme.FILE_URI, new String[] {
                    "_id"
            }, getSelection(), getSelectionArgs(), null);
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    private String getSelection() {
        // The placeholder count must match getSelectionArgs: two args for one mimetype, three for
        // the IN pair.
        return mType == MEDIA_TYPE_ALL ? "folder_id=? AND mimetype IN (?,?)"
                : "folder_id=? AND mimetype=?";
    }

    private String[] getSelectionArgs() {
        String folder = String.valueOf(mData.id);
        if (mType == MEDIA_TYPE_IMAGE) {
            return new String[] { folder, String.valueOf(CFSScheme.IMAGE) };
        } else if (mType == MEDIA_TYPE_VIDEO) {
            return new String[] { folder, String.valueOf(CFSScheme.VIDEO) };
        }
        // For folder id 7 under MEDIA_TYPE_ALL this yields {"7", image code, video code}.
        return new String[] {
                folder, String.valueOf(CFSScheme.IMAGE), String.valueOf(CFSScheme.VIDEO)
        };
    }

    /** The item of a row; the per-cloud albums make their own image class. */
    protected MediaItem newItem(Path path, PhotoEntry entry) {
        // The base class builds no items, so a subclass must override this before getMediaItem can
        // return anything that is not already cached.
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        // Newest first by default.
        return getMediaItem(start, count, MediaSet.SORT_BY_TIME_DESC);
    }

    /** Sort types: 20 by name, 21 newest first, 22 oldest first. */
    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, int sortType) {
        // Provider queries block, so they are kept off the render thread.
        Utils.assertNotInRenderThread();
        // Any sortType other than name or oldest-first falls back to newest first.
        String sortOrder = "createtime DESC";
        if (sortType == MediaSet.SORT_BY_NAME) {
            sortOrder = "name";
        } else if (sortType == MediaSet.SORT_BY_TIME_ASC) {
            sortOrder = "createtime ASC";
        }
        // Paging uses offset,count form; start 40 and count 20 give "40,20", the 41st to 60th
        // matching rows.
        Uri uri = CFSScheme.FILE_URI.buildUpon().appendQueryParameter("limit",
                start + "," + count).build();
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        DataManager dm = mApplication.getDataManager();
        Cursor cursor = null;
        try {
            cursor = mResolver.query(uri, CFSScheme.FILE_PROJECTION, getSelection(),
                    getSelectionArgs(), sortOrder);
            if (cursor == null) {
                // A null cursor gives an empty list rather than null.
                return list;
            }
            // Must run before the loop, because cursorToFileObject reads the static indices it
            // sets.
            setCursorIndex(cursor);
            while (cursor.moveToNext()) {
                PhotoEntry entry = cursorToFileObject(cursor, 0);
                // The path is built from the cloud's item root and the file id, so the same file
                // keeps the same path across folders and queries, which lets the DataManager
                // lookup hit.
                Path itemPath = mItemPath.getChild(entry.id);
                list.add(loadOrUpdateItem(itemPath, entry, dm));
            }
        } catch (Exception e) {
            // Any failure is logged and the rows read so far are still returned.
            Log.e(TAG, "getMediaItem exception: " + e.toString());
        } finally {
            Utils.closeSilently(cursor);
        }
        return list;
    }

    private MediaItem loadOrUpdateItem(Path path, PhotoEntry entry, DataManager dm) {
        // peekMediaObject only looks up; a cached image is updated in place so views holding it
        // keep the same object.
        MediaObject cached = dm.peekMediaObject(path);
        // A null or non-CFS object fails this test and gets a new item.
        if (cached instanceof CFSCloudImage) {
            ((CFSCloudImage) cached).updateContent(entry);
            return (MediaItem) cached;
        }
        return newItem(path, entry);
    }

    /** The row of a file id, or null. */
    public static PhotoEntry findPhotoEntry(ContentResolver cr, long id) {
        Cursor cursor = null;
        try {
            cursor = cr.query(CFSScheme.FILE_URI, CFSScheme.FILE_PROJECTION, "_id=?",
                    new String[] { String.valueOf(id) }, null);
            // On a fresh cursor, moveToNext lands on the first row; an empty result gives null.
            if (cursor == null || !cursor.moveToNext()) {
                return null;
            }
            setCursorIndex(cursor);
            return cursorToFileObject(cursor, 0);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /** Must run on each cursor before cursorToFileObject reads its rows. */
    protected static void setCursorIndex(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        Column_ID = cursor.getColumnIndex("_id");
        Column_FolderID = cursor.getColumnIndex("folder_id");
        Column_Name = cursor.getColumnIndex("name");
        Column_Mimetype = cursor.getColumnIndex("mimetype");
        Column_CreateTime = cursor.getColumnIndex("createtime");
        Column_ModifyTime = cursor.getColumnIndex("lastmodifytime");
        Column_Size = cursor.getColumnIndex("size");
        Column_Width = cursor.getColumnIndex("width");
        Column_Height = cursor.getColumnIndex("height");
        Column_Latitude = cursor.getColumnIndex("latitude");
        Column_Longitude = cursor.getColumnIndex("longitude");
        Column_Thumbnail = cursor.getColumnIndex("thumbnail_path");
        Column_File = cursor.getColumnIndex("file_path");
        Column_Url = cursor.getColumnIndex("url");
        Column_Account = cursor.getColumnIndex("account");
    }

    /**
     * A row with a downloaded file (file_path) counts as fully cached (status 3). The MIME type
     * comes from the file name's extension.
     */
    protected static PhotoEntry cursorToFileObject(Cursor cursor, int source) {
        PhotoEntry entry = new PhotoEntry();
        entry.id = cursor.getLong(Column_ID);
        entry.albumId = cursor.getLong(Column_FolderID);
        entry.title = cursor.getString(Column_Name);
        // The mimetype column holds an integer code; anything other than the video code is treated
        // as an image.
        boolean video = cursor.getInt(Column_Mimetype) == CFSScheme.VIDEO;
        entry.contentType = getMimeType(entry.title, video);
        entry.datePublished = cursor.getLong(Column_CreateTime);
        // No separate taken-time column is read, so the creation time serves as both.
        entry.dateTaken = entry.datePublished;
        entry.dateUpdated = cursor.getLong(Column_ModifyTime);
        entry.size = cursor.getLong(Column_Size);
        entry.width = cursor.getInt(Column_Width);
        entry.height = cursor.getInt(Column_Height);
        entry.latitude = cursor.getDouble(Column_Latitude);
        entry.longitude = cursor.getDouble(Column_Longitude);
        entry.thumbnailUrl = cursor.getString(Column_Thumbnail);
        entry.contentUrl = cursor.getString(Column_Url);
        // The screennail shares the full content URL.
        entry.screennailUrl = entry.contentUrl;
        entry.cachePathname = cursor.getString(Column_File);
        entry.cacheStatus = entry.cachePathname != null ? 3 : 0;
        entry.syncAccount = cursor.getString(Column_Account);
        return entry;
    }

    private static String getMimeType(String name, boolean video) {
        // A null name becomes empty and falls through to image/jpeg or video/mp4; "IMG.PNG"
        // lowercases to "img.png" and gives image/png.
        String lower = name == null ? "" : name.toLowerCase();
        if (video) {
            return lower.endsWith(".3gp") ? "video/3gpp" : "video/mp4";
        }
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        return "image/jpeg";
    }

    /** Syncs this folder's videos with the cloud; the listener hears the result. */
    protected void syncAlbumVideo(int source, WebServiceStub.SyncServiceListener listener) {
        // When the service is unavailable nothing is started and the listener is never called.
        if (((EPhotoAppImpl) mApplication.getAndroidContext()).isCFSServiceAvailable()) {
            WebServiceStub.startSyncAlbumVideo(source, mApplication.getAndroidContext(),
                    String.valueOf(mData.id), listener);
        }
    }

    /** Ends a folder sync: the stored listener hears the result. */
    protected WebServiceStub.SyncServiceListener mVideoListener = new WebServiceStub.SyncServiceListener() {
        @Override
        public void onSyncDone(int result) {
            // Stored before notifying, so the future already reads the new result when the
            // listener runs.
            mSyncResult = result;
            if (mSyncListener != null) {
                mSyncListener.onSyncDone(CFSAlbum.this, result);
            }
        }
    };

    /** Syncs the folder's images, then its videos. */
    @Override
    public Future<Integer> requestSync(MediaSet.SyncListener listener) {
        mSyncListener = listener;
        // Without the service, the error is reported at once, before this method returns.
        if (((EPhotoAppImpl) mApplication.getAndroidContext()).isCFSServiceAvailable()) {
            WebServiceStub.startSyncAlbumImage(mSyncSource, mApplication.getAndroidContext(),
                    String.valueOf(mData.id), new WebServiceStub.SyncServiceListener() {
                        @Override
                        public void onSyncDone(int result) {
                            // An image-sync failure skips the video sync and reports the image
                            // result as final.
                            if (result != MediaSet.SYNC_RESULT_SUCCESS) {
                                mVideoListener.onSyncDone(result);
                                return;
                            }
                            // After images succeed, the video sync's result becomes the one
                            // reported.
                            syncAlbumVideo(mSyncSource, mVideoListener);
                        }
                    });
        } else {
            mVideoListener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
        }
        // The same future instance comes back on every call.
        return FUTURE_STUB;
    }

    /** Syncs run asynchronously; this reports the last result received. */
    protected final Future<Integer> FUTURE_STUB = new SyncFuture() {
        @Override
        public Integer get() {
            // Does not wait; it returns the last stored result, or 0 if no sync has finished.
            return mSyncResult;
        }
    };
}
